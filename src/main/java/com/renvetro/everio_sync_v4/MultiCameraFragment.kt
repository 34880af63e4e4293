/*
 * Shows two cameras as buttons, connects to whichever one is tapped through CameraConnection, and
 * sends the user on to the next screen based on the connection result. Each button's label comes
 * from saved "name:MAC" preferences. A tap stores the chosen IP and port in currentIP/currentPORT
 * and starts connectCamera, and the outcome comes back through onConnectCamera. That method routes
 * to MonitorActivity or IndexActivity, or shows a dialog for authentication, an unsupported
 * camera, an existing connection or a network error. The callback is registered in onViewCreated
 * and onResume and cleared in onPause, and the answer from dialog id 5 returns through
 * onDialogResult.
 */
package com.renvetro.everio_sync_v4

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.renvetro.everio_sync_v4.CameraConnection.CAMERA_MODE
import com.renvetro.everio_sync_v4.CameraConnection.CONNECT_KIND
import com.renvetro.everio_sync_v4.CameraConnectionInterface.RESULT
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment
import com.renvetro.everio_sync_v4.platform.dialog.TwoButtonAlertDialogFragment

open class MultiCameraFragment : Fragment(), CameraConnectionInterface, ButtonDialogInterface {
    /**
     * Written only by the two button handlers; the auth dialog's OK handler reads it to retry the
     * same camera, and if it is still null there, that handler finishes the activity instead of
     * retrying.
     */
    protected var currentIP: String? = null
    protected var currentPORT: String? = null
    /**
     * Filled from the fragment arguments in onViewCreated and compared with StartingActivity
     * constants to choose where a connection result leads.
     */
    var connect_to:String
    var connect_from:String

    /**
     * Starts as INDOOR and switches to DIRECT when the hello response reports wiFiDirect true; the
     * value is put into the next screen's intent and reused for the retry after authentication.
     */
    var connect_kind: CONNECT_KIND = CONNECT_KIND.INDOOR

    /**
     * Gates the debug log in DispCameraName; while false that log is skipped.
     */
    private val D = false

    private val TAG = "EVERIO MultiCamera"

    /**
     * Only dialog id 5 is handled, which is the id given to the non-cancellable network dialog
     * when connect_from is not TOP; result 0 just finishes the activity, and any other result
     * opens TopScreenActivity first.
     */
    override fun onDialogResult(from: Int, result: Int, data: ByteArray?) {
        // Activity Finishする
        when (from) {
            5 -> {
                if (result == 0) {
                    activity?.finish()
                } else {
                    startActivity(Intent(requireActivity(), TopScreenActivity::class.java))
                    activity?.finish()
                }
            }
        }
    }

    /**
     * For request code 1, a flow that began at TOP goes back to TopScreenActivity, and any other
     * origin simply finishes; other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                if (connect_from == StartingActivity.TOP) {
                    val intent = Intent(requireActivity(), TopScreenActivity::class.java)
                    startActivity(intent)
                    activity?.finish()
                } else {
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Gives the two non-null properties empty values until onViewCreated overwrites them from the
     * arguments.
     */
    init {
        connect_to = ""
        connect_from = ""
    }

    /**
     * Dispatches on the connection result; every branch that needs a dialog returns silently if
     * fragmentManager is null, i.e. when the fragment is no longer attached.
     */
    override fun onConnectCamera(result: RESULT, data: ResponseHello?
    ) {
        if(result == RESULT.AUTH_REQUEST) {
            /* ユーザー認証入力Dialogを出す */
            Log.d("startingFragment", "Authentication requested")
            // The OK button of this dialog saves the credentials and calls connectCamera again, so
            // this method is entered once more with the new result.
            val dialog = getDialogInputUserPass()
            dialog.show()
        } else if (result == RESULT.SUCCESS) {
            // On SUCCESS the camera version is required, and a response without it throws; an
            // unsupported version disconnects at once and shows the SS36 alert instead of moving
            // on.
            val camVer = data?.data?.camVer ?: throw NullPointerException()
            if (isAvailableCamera(camVer).not()) {
                CameraConnection.disconnect()
                val dialogFragment = OneButtonAlertDialogFragment.newInstance(
                    this as Fragment,
                    getString(R.string.SS36)
                )
                dialogFragment.show(fragmentManager ?: return, "TAG")
                return
            }
            if (data?.data?.wiFiDirect == true) {
                connect_kind = CONNECT_KIND.DIRECT
            }

            // The monitor route takes its IP and port from the saved preferences (port "80" when
            // unset), not from the camera that was just tapped.
            if (connect_to == StartingActivity.MONITOR) {
                val intent = Intent(requireActivity(), MonitorActivity::class.java)
                intent.putExtra(StartingActivity.KEY_FROM, StartingActivity.MONITOR)
                val pref =
                    PreferenceManager.getDefaultSharedPreferences(requireActivity())
                val targetIP =
                    pref.getString(getString(R.string.KEY_PREF_URL), "").toString()
                val targetPort =
                    pref.getString(getString(R.string.KEY_PREF_PORT), "80").toString()
                intent.putExtra("targetIP", targetIP)
                intent.putExtra("targetPort", targetPort)
                intent.putExtra("to", connect_to)
                intent.putExtra("connect_kind", connect_kind)
                startActivity(intent)
                activity?.finish()
            } else {
                // Video mode is set before IndexActivity starts, so the next screen opens with the
                // camera in that mode.
                CameraConnection.setCameraMode(CAMERA_MODE.VIDEO)
                val intent = Intent(requireActivity(), IndexActivity::class.java)
                intent.putExtra("connect_kind", connect_kind)
                startActivity(intent)
                activity?.finish()
            }
        } else if (result == RESULT.ERROR_ALREADY_CONNECTED) {
            // An existing connection elsewhere only shows the SS35 alert and leaves this screen as
            // it is.
            val dialogFragment = OneButtonAlertDialogFragment.newInstance(
                this as Fragment,
                getString(R.string.SS35)
            )
            dialogFragment.show(fragmentManager ?: return, "TAG")
            return
        } else if (result == RESULT.ERROR_NETWORK) {
            // From TOP the default two-button dialog is used; from anywhere else a custom dialog
            // with id 5 is shown, and because it cannot be cancelled the user must answer it
            // through onDialogResult.
            if (connect_from == StartingActivity.TOP) {
                val dialog = TwoButtonAlertDialogFragment.newInstance(this)
                dialog.show(fragmentManager ?: return, "TAG")
            } else {
                val dialog = TwoButtonAlertDialogFragment.newInstance(
                    this,
                    getString(R.string.SS252),
                    getString(R.string.SS6),
                    getString(R.string.SS786),
                    5
                )
                dialog.isCancelable = false
                dialog.show(fragmentManager ?: return, "TAG")
            }
        } else {
            // For any other result the version is checked only when the response carries one, and
            // a missing version goes straight to the network-style dialogs below.
            val camVer = data?.data?.camVer
            if (camVer != null && isAvailableCamera(camVer).not()) {
                CameraConnection.disconnect()
                val dialogFragment = OneButtonAlertDialogFragment.newInstance(
                    this as Fragment,
                    getString(R.string.SS36)
                )
                dialogFragment.show(fragmentManager ?: return, "TAG")
                return
            }
            if (connect_from == StartingActivity.TOP) {
                val dialog = TwoButtonAlertDialogFragment.newInstance(this)
                dialog.show(fragmentManager ?: return, "TAG")
            } else {
                val dialog = TwoButtonAlertDialogFragment.newInstance(
                    this,
                    getString(R.string.SS252),
                    getString(R.string.SS6),
                    getString(R.string.SS786),
                    5
                )
                dialog.isCancelable = false
                dialog.show(fragmentManager ?: return, "TAG")
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.indoor_multi_camera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment for connection results; it throws if the fragment is not
        // attached to an activity.
        CameraConnection.setCallBack(this, activity ?: throw NullPointerException())

        // Each value defaults to "", but a missing arguments bundle yields null: connect_from and
        // connect_to then throw here, the MACs throw at DispCameraName, and the IPs and ports
        // throw only when a button is tapped.
        val MAC1 = arguments?.getString("MAC1", "")
        val MAC2 = arguments?.getString("MAC2", "")
        val IP1 = arguments?.getString("IP1", "")
        val IP2 = arguments?.getString("IP2", "")
        val PORT1 = arguments?.getString("PORT1", "")
        val PORT2 = arguments?.getString("PORT2", "")
        connect_from = arguments?.getString("connect_from", "") ?: throw NullPointerException()
        connect_to = arguments?.getString("connect_to", "") ?: throw NullPointerException()

        // Both buttons start as "Everio R", which DispCameraName replaces when a saved name
        // matches.
        val button1 = requireView().findViewById<Button>(R.id.Button1)
        button1.text = "Everio R"
        val button2 = requireView().findViewById<Button>(R.id.Button2)
        button2.text = "Everio R"

        // The footer hides its right button and turns the left one into a back button that
        // finishes the activity.
        requireView().findViewById<ImageButton>(R.id.rightButton).visibility = View.INVISIBLE
        requireView().findViewById<ImageButton>(R.id.leftButton).setImageResource(R.drawable.icon_guide_back)
        requireView().findViewById<ImageButton>(R.id.leftButton).setBackgroundResource(R.drawable.footer_button_selector)
        requireView().findViewById<ImageButton>(R.id.leftButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity?.finish()
                }
            })

        DispCameraName(MAC1 ?: throw NullPointerException() , MAC2 ?: throw NullPointerException())

        requireView().findViewById<Button>(R.id.Button1)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Shows progress and disables both buttons so a second tap cannot start
                    // another connection while this one runs.
                    requireView().findViewById<ProgressBar>(R.id.multi_camera_move_progressBar).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.Button1).isEnabled = false
                    requireView().findViewById<Button>(R.id.Button2).isEnabled = false
                    // Remembers the chosen camera so the auth dialog can retry the same address.
                    currentIP = IP1
                    currentPORT = PORT1
                    CameraConnection.connectCamera(
                        IP1 ?: throw NullPointerException(),
                        PORT1 ?: throw NullPointerException(),
                        CONNECT_KIND.INDOOR
                    )
                }
            })

        requireView().findViewById<Button>(R.id.Button2)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    requireView().findViewById<ProgressBar>(R.id.multi_camera_move_progressBar).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.Button1).isEnabled = false
                    requireView().findViewById<Button>(R.id.Button2).isEnabled = false
                    currentIP = IP2
                    currentPORT = PORT2
                    CameraConnection.connectCamera(
                        IP2 ?: throw NullPointerException(),
                        PORT2 ?: throw NullPointerException(),
                        CONNECT_KIND.INDOOR
                    )
                }
            })

    }

    /**
     * onPause clears the callback, so it is registered again here; on first display this follows
     * the registration already done in onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        CameraConnection.setCallBack(this, activity ?: throw NullPointerException())
    }

    override fun onPause() {
        super.onPause()
        CameraConnection.clearCallback()
    }

    /**
     * The number of slots comes from a string resource parsed as an Int, and each slot key is
     * KEY_PREF_CAMERA_NAME plus the index. For example, a stored "Kitchen:001122334455:1" splits
     * into ["Kitchen","001122334455","1"], and if mac1 is "001122334455" Button1 shows "Kitchen".
     * A slot that is not set reads "Everio R:0:0". The loop does not stop at a match, so a later
     * matching slot overrides an earlier one, and a stored value without ":" makes local[1] throw.
     */
    fun DispCameraName(mac1: String, mac2: String) {
        if (D) Log.d(TAG, "DispCameraName")
        // Preference読み込み
        val pref = PreferenceManager.getDefaultSharedPreferences(
            activity?.applicationContext
        )
        val nameNum = getString(R.string.KEY_PREF_CAMERA_NAME_NUM).toInt()
        // 保存されている "名前:MAC" からMACが一致するカメラの名前をボタンに表示する
        if (pref != null) {
            val value = arrayOfNulls<String>(nameNum)
            for (index in 0 until nameNum) {
                value[index] = pref.getString(
                    getString(R.string.KEY_PREF_CAMERA_NAME) + index, "Everio R:0:0"
                )
                val local = value[index]?.split(":") ?: throw NullPointerException()
                if(local[1].equals(mac1)) {
                    requireView().findViewById<Button>(R.id.Button1).text = local[0]
                }
            }
            // A second pass rereads the same slots to match mac2 for Button2.
            for (index in 0 until nameNum) {
                value[index] = pref.getString(
                    getString(R.string.KEY_PREF_CAMERA_NAME) + index, "Everio R:0:0"
                )
                val local = value[index]?.split(":") ?: throw NullPointerException()
                if(local[1].equals(mac2)) {
                    requireView().findViewById<Button>(R.id.Button2).text = local[0]
                }
            }
        }
    }

    /**
     * カメラのバージョンが利用可能かチェックする
     *
     * @param camVer カメラのバージョン情報
     * @return true: 対応カメラ、false: 非対応カメラ
     */
    private fun isAvailableCamera(camVer: Int): Boolean {
        Log.d(TAG, "isAvailableCamera >> CameraVersion = $camVer")
        // A camera counts as supported only if its version equals one of the six integer
        // resources.
        return camVer == resources.getInteger(R.integer.camera_version_C3Z) ||
                camVer == resources.getInteger(R.integer.camera_version_C6B) ||
                camVer == resources.getInteger(R.integer.camera_version_C7B) ||
                camVer == resources.getInteger(R.integer.camera_version_C8B) ||
                camVer == resources.getInteger(R.integer.teamnote_camera_version_104) ||
                camVer == resources.getInteger(R.integer.teamnote_camera_version_120)
    }


    /**
     * Finds the password field through the checkbox's tag, which getDialogInputUserPass sets; a
     * click on a view that is not a CheckBox, or on one with no TextView tag, changes nothing.
     */
    private class CheckBoxClickListenerImpl(
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            var checkbox :CheckBox? = null
            var textfield :TextView? = null
            var checked = false
            if (v is CheckBox) {
                checkbox = v
                checked = checkbox.isChecked()
                val tag = checkbox.getTag()
                if (tag is TextView) {
                    textfield = tag
                }
            }
            if (textfield != null) {
                // チェック時はパスワードを表示する
                var inputType = InputType.TYPE_CLASS_TEXT
                // Checked uses the visible-password variation and unchecked uses the masked one,
                // both combined with TYPE_CLASS_TEXT.
                if (checked) {
                    inputType =
                        inputType or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    inputType =
                        inputType or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
                textfield.setInputType(inputType)
            }
        }

    }

    // ユーザーID／パスワード入力ダイアログ作成
    private fun getDialogInputUserPass(): Dialog {
        // With no activity the layout is null, and the dialog is built without fields; pressing OK
        // would then throw when it reads the missing text views.
        val inflater = activity?.layoutInflater
        val layout = inflater?.inflate(R.layout.input_user_pass, null)
        var textUser : TextView? = null
        var textPass : TextView? = null
        var checkbox : CheckBox? = null

        if (layout != null) {
            textUser = layout.findViewById(R.id.input_user_pass_text_user) as TextView
            textPass = layout.findViewById(R.id.input_user_pass_text_pass) as TextView
            checkbox = layout.findViewById(R.id.input_user_pass_checkbox) as CheckBox
            textUser.setHint("everio or jvccam")
        }
        if (checkbox != null) {
            checkbox.setOnClickListener(CheckBoxClickListenerImpl()
            )
            if (textPass != null) {
                // Links the checkbox to the password field for CheckBoxClickListenerImpl.
                checkbox.setTag(textPass)
            }
        }
        // Copies the fields into vals so the button lambdas can capture them.
        val textUs = textUser
        val textPa = textPass
        // Not cancellable, so the user has to pick OK or Cancel.
        val dialog = AlertDialog.Builder(requireActivity())
            .setCancelable(false)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setView(layout)
            .setTitle(R.string.SS22) // ダイアログのタイトル
            .setPositiveButton(R.string.SS16, DialogInterface.OnClickListener { // ダイアログのOKを押した時の処理
                dialog, which ->
                val user: String = (textUs ?: throw NullPointerException()).text.toString()
                val pass: String = (textPa ?: throw NullPointerException()).text.toString()
                Log.d("getDialogInputUserPass", "User = $user")
                // The credentials are saved before the retry.
                setAuthUserPass(user, pass)    // Preference save
                // Retries only when a camera was tapped; otherwise it sets result 0 on the host
                // (the cast throws if the host is not a StartingActivity) and finishes.
                if(currentIP != null && currentPORT != null) {
                    CameraConnection.connectCamera(
                        currentIP ?: throw NullPointerException(),
                        currentPORT  ?: throw NullPointerException(),
                        connect_kind
                    )
                } else {
                    (activity as StartingActivity).setResult(0,Intent(requireActivity(), TopScreenActivity::class.java))
                    activity?.finish()
                }
            })
            .setNegativeButton(
                R.string.SS17,
                DialogInterface.OnClickListener { // ダイアログのキャンセルをが押された時の処理
                    // Cancel sets the same result 0 as the OK fallback and finishes without
                    // retrying.
                    dialog, which -> Log.d("getDialogInputUserPass", "Negative Button Tapped.")
                    (activity as StartingActivity).setResult(0,Intent(requireActivity(), TopScreenActivity::class.java))
                    activity?.finish()
                })
            .create()
        return dialog
    }

    /**
     * Stores the credentials as one "user:pass" string, e.g. user "everio" and pass "abc" become
     * "everio:abc", under KEY_PREF_HTTP_AUTH; apply() writes asynchronously.
     */
    private fun setAuthUserPass(user: String, pass: String) {
        val pref = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        if (pref != null) {
            val auth = "$user:$pass"
            val editor = pref.edit()
            editor.putString(getString(R.string.KEY_PREF_HTTP_AUTH), auth)
            editor.apply()
        }
    }
}
