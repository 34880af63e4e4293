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
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.renvetro.everio_sync_v4.CameraConnection.CAMERA_MODE
import com.renvetro.everio_sync_v4.CameraConnection.CONNECT_KIND
import com.renvetro.everio_sync_v4.CameraConnectionInterface.RESULT
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello
import com.renvetro.everio_sync_v4.platform.data.DataBundle
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonDialogFragment2
import com.renvetro.everio_sync_v4.platform.dialog.TwoButtonDialogFragment2

/**
 * 起動時のカメラ検索・接続画面
 *   マルチキャストでカメラを検索し、1台なら接続、2台ならカメラ選択画面(MultiCameraFragment)へ。
 *   見つからなければ設定のURL/ポートへ屋外接続する。
 */
class startingFragment : Fragment(), CameraConnectionInterface, ButtonDialogInterface {
    private var currentIP: String? = null
    private var currentPORT: String? = null
    var connect_to: String = ""
    var connect_from: String = ""

    var connect_kind: CONNECT_KIND = CONNECT_KIND.INDOOR

    // 検索結果待ち (searchCamera はエラーの後にも結果を返すことがあるので最初の1回だけ扱う)
    private var isSearching = false

    private val TAG = "startingFragment"

    // カメラ検索の待ち時間 (ミリ秒)
    private val SEARCH_WAIT = 3000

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

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_starting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connect_to = arguments?.getString(StartingActivity.KEY_TO) ?: ""
        connect_from = arguments?.getString(StartingActivity.KEY_FROM) ?: ""

        if (savedInstanceState == null) {
            // カメラ検索開始
            isSearching = true
            CameraConnection.setCallBack(this, requireActivity())
            CameraConnection.searchCamera(SEARCH_WAIT, requireActivity().applicationContext)
        } else {
            isSearching = savedInstanceState.getBoolean("searching")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("searching", isSearching)
    }

    override fun onResume() {
        super.onResume()
        CameraConnection.setCallBack(this, requireActivity())
    }

    override fun onPause() {
        super.onPause()
        CameraConnection.clearCallback()
    }

    override fun onDiscoverResult(result: RESULT, list: ArrayList<DataBundle>?) {
        if (!isSearching) return
        isSearching = false
        Log.d(TAG, "onDiscoverResult: $result " + list.toString())

        if (result == RESULT.SUCCESS && list != null && list.size >= 2) {
            // 複数台見つかった: カメラ選択画面へ
            val bundle = Bundle()
            bundle.putString("MAC1", list[0].getString("MacAddress"))
            bundle.putString("MAC2", list[1].getString("MacAddress"))
            bundle.putString("IP1", list[0].getString("Host"))
            bundle.putString("IP2", list[1].getString("Host"))
            bundle.putString("PORT1", list[0].getInt("Port").toString())
            bundle.putString("PORT2", list[1].getInt("Port").toString())
            bundle.putString("connect_from", connect_from)
            bundle.putString("connect_to", connect_to)
            val multiCamera = MultiCameraFragment()
            multiCamera.arguments = bundle
            parentFragmentManager.beginTransaction()
                .replace(R.id.base, multiCamera)
                .commit()
        } else if (result == RESULT.SUCCESS && list != null && list.size == 1) {
            // 1台見つかった: そのカメラに接続
            connect(list[0].getString("Host"), list[0].getInt("Port").toString(), CONNECT_KIND.INDOOR)
        } else {
            // 見つからない: 設定されたURLがあれば屋外接続
            val pref = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            val targetIP = pref.getString(getString(R.string.KEY_PREF_URL), "").toString()
            val targetPort = pref.getString(getString(R.string.KEY_PREF_PORT), "80").toString()
            if (targetIP != "") {
                connect(targetIP, targetPort, CONNECT_KIND.OUTDOOR)
            } else {
                onConnectCamera(RESULT.ERROR_NETWORK, null)
            }
        }
    }

    private fun connect(ip: String, port: String, kind: CONNECT_KIND) {
        view?.findViewById<TextView>(R.id.startingMessage)?.setText(R.string.starting_connecting)
        currentIP = ip
        currentPORT = port
        connect_kind = kind
        if (!CameraConnection.connectCamera(ip, port, kind)) {
            onConnectCamera(RESULT.ERROR_NETWORK, null)
        }
    }

    override fun onConnectCamera(result: RESULT, data: ResponseHello?
    ) {
        if(result == RESULT.AUTH_REQUEST) {
            /* ユーザー認証入力Dialogを出す */
            Log.d(TAG, "Authentication requested")
            val dialog = getDialogInputUserPass()
            dialog.show()
        } else if (result == RESULT.SUCCESS) {
            val camVer = data?.data?.camVer ?: throw NullPointerException()
            if (isAvailableCamera(camVer).not()) {
                CameraConnection.disconnect()
                val dialogFragment = OneButtonDialogFragment2.newInstance(
                    this as Fragment,
                    getString(R.string.SS36)
                )
                dialogFragment.show(parentFragmentManager, "TAG")
                return
            }
            if (data?.data?.wiFiDirect == true) {
                connect_kind = CONNECT_KIND.DIRECT
            }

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
                CameraConnection.setCameraMode(CAMERA_MODE.VIDEO)
                val intent = Intent(requireActivity(), IndexActivity::class.java)
                intent.putExtra("connect_kind", connect_kind)
                startActivity(intent)
                activity?.finish()
            }
        } else if (result == RESULT.ERROR_ALREADY_CONNECTED) {
            val dialogFragment = OneButtonDialogFragment2.newInstance(
                this as Fragment,
                getString(R.string.SS35)
            )
            dialogFragment.show(parentFragmentManager, "TAG")
            return
        } else {
            // 接続できない (ネットワークエラー、その他のエラー)
            val camVer = data?.data?.camVer
            if (camVer != null && isAvailableCamera(camVer).not()) {
                CameraConnection.disconnect()
                val dialogFragment = OneButtonDialogFragment2.newInstance(
                    this as Fragment,
                    getString(R.string.SS36)
                )
                dialogFragment.show(parentFragmentManager, "TAG")
                return
            }
            if (connect_from == StartingActivity.TOP) {
                val dialog = TwoButtonDialogFragment2.newInstance(this)
                dialog.show(parentFragmentManager, "TAG")
            } else {
                val dialog = TwoButtonDialogFragment2.newInstance(
                    this,
                    getString(R.string.SS252),
                    getString(R.string.SS6),
                    getString(R.string.SS786),
                    5
                )
                dialog.isCancelable = false
                dialog.show(parentFragmentManager, "TAG")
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
        return camVer == resources.getInteger(R.integer.camera_version_C3Z) ||
                camVer == resources.getInteger(R.integer.camera_version_C6B) ||
                camVer == resources.getInteger(R.integer.camera_version_C7B) ||
                camVer == resources.getInteger(R.integer.camera_version_C8B) ||
                camVer == resources.getInteger(R.integer.teamnote_camera_version_104) ||
                camVer == resources.getInteger(R.integer.teamnote_camera_version_120)
    }

    // ユーザーID／パスワード入力ダイアログ作成
    private fun getDialogInputUserPass(): Dialog {
        val layout = requireActivity().layoutInflater.inflate(R.layout.input_user_pass, null)
        val textUser = layout.findViewById<TextView>(R.id.input_user_pass_text_user)
        val textPass = layout.findViewById<TextView>(R.id.input_user_pass_text_pass)
        val checkbox = layout.findViewById<CheckBox>(R.id.input_user_pass_checkbox)
        textUser.setText("everio or jvccam")
        // チェック時はパスワードを表示する
        checkbox.setOnClickListener {
            textPass.inputType = InputType.TYPE_CLASS_TEXT or
                    if (checkbox.isChecked) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    else InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        return AlertDialog.Builder(requireActivity())
            .setCancelable(false)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setView(layout)
            .setTitle(R.string.SS22) // ダイアログのタイトル
            .setPositiveButton(R.string.SS16, DialogInterface.OnClickListener { // ダイアログのOKを押した時の処理
                dialog, which ->
                val user: String = textUser.text.toString()
                val pass: String = textPass.text.toString()
                Log.d("getDialogInputUserPass", "User = $user")
                setAuthUserPass(user, pass)    // Preference save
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
                    dialog, which -> Log.d("getDialogInputUserPass", "Negative Button Tapped.")
                    (activity as StartingActivity).setResult(0,Intent(requireActivity(), TopScreenActivity::class.java))
                    activity?.finish()
                })
            .create()
    }

    private fun setAuthUserPass(user: String, pass: String) {
        val pref = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        val auth = "$user:$pass"
        pref.edit().putString(getString(R.string.KEY_PREF_HTTP_AUTH), auth).apply()
    }
}
