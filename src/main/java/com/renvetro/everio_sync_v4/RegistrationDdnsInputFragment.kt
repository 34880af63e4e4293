/*
 * Drives a two-step DDNS registration screen: the user enters mail address, serial number and
 * password, then sees a read-only confirmation view before the request is sent. The footer's right
 * button first validates, copies the inputs into the confirmation fields and saves them to default
 * shared preferences; from the confirmation view it calls DdnsServer.registerDdns, while the left
 * button goes back to input. Results arrive through onDdnsResult: a successful registration starts
 * a second request for the completion message using the returned cookie, and that answer stores
 * the credentials and asks the activity to move on. The inputMode flag records which view is
 * showing and survives state saves.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

class RegistrationDdnsInputFragment : Fragment(), CommonFooterInterface, DdnsResultInterface {
    /**
     * The client currently in use; it is replaced by a COMPLETE_MESSAGE client after registration
     * succeeds, and onDestroy unsubscribes whichever instance is held last.
     */
    var ddnsServer = DdnsServer(this, DdnsServerResult.DDNS_KIND.REGISTRATION)
    /**
     * True while the input view shows, false on the confirmation view; both footer buttons branch
     * on it.
     */
    private var inputMode = true

    /**
     * Handles the two request kinds in sequence, REGISTRATION first and then COMPLETE_MESSAGE,
     * each tested by its own if, so one result runs at most one block.
     */
    override fun onDdnsResult(result: DdnsServerResult) {
        if (result.kind == DdnsServerResult.DDNS_KIND.REGISTRATION) {
            when (result.result) {

                // Either failure shows the server's message, switches back to the input view and
                // asks the activity for the previous fragment.
                DdnsServerResult.DDNS_SERVER_RESULT.SERVER_SIDE_ERROR,
                DdnsServerResult.DDNS_SERVER_RESULT.NETWORK_ERROR -> {
                    val errorMessage =
                        view.findViewById<TextView>(R.id.errorMessage)
                    errorMessage.text = result.message
                    errorMessage.visibility = TextView.VISIBLE
                    setState(true)
                    (activity as? InternalButtonInterface)?.onPrevFragmentRequest()
                }

                else -> {
                    // Any other registration result is treated as success: the error line is
                    // hidden and this result's cookie is passed to a new client for the completion
                    // message.
                    val errorMessage =
                        view.findViewById<TextView>(R.id.errorMessage)
                    errorMessage.visibility = TextView.GONE
                    // A new client of kind COMPLETE_MESSAGE makes its answer reach the second if
                    // below.
                    ddnsServer = DdnsServer(this, DdnsServerResult.DDNS_KIND.COMPLETE_MESSAGE)
                    ddnsServer.getCompleteMessage(result.cookie)
                }
            }
        }

        if (result.kind == DdnsServerResult.DDNS_KIND.COMPLETE_MESSAGE) {
            // Credentials are taken from the confirmation fields, so they match what the user
            // confirmed; the address is trimmed before saving.
            activity!!.let {
                val prefs = PreferenceManager.getDefaultSharedPreferences(it.applicationContext)
                val editor: SharedPreferences.Editor = prefs.edit()
                editor.putString(
                    getString(R.string.KEY_PREF_DDNS_USER_NAME),
                    view.findViewById<TextView>(R.id.confirmMailAddress)
                        .text.toString().trim()
                )
                editor.putString(
                    getString(R.string.KEY_PREF_DDNS_PASSWORD),
                    view.findViewById<TextView>(R.id.confirmPassword).text.toString()
                )
                editor.apply()
            }
            // The server's completion text is handed to the REGISTER_DDNS_OK step under the
            // "message" key.
            val data = Bundle()
            data.putString("message", result.message)
            (activity as? InternalButtonInterface)?.onNextFragmentRequest(data, KindList.REGISTER_DDNS_OK)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets onViewStateRestored reopen the same view after the fragment's view is recreated.
        outState.putBoolean("inputMode", inputMode)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // A missing key falls back to false, the confirmation view; with no saved bundle
            // nothing is changed and the layout's own visibility stands.
            setState(savedInstanceState.getBoolean("inputMode", false))
        }
    }

    /**
     * true shows input and hides confirmation; false does the reverse and copies the address,
     * password and serial into the confirm TextViews, so those fields hold the inputs as they were
     * at the moment of switching.
     */
    private fun setState(data: Boolean) {
        if (data) {
            view.findViewById<ScrollView>(R.id.ddns_confirm_layout).visibility = ScrollView.GONE
            view.findViewById<ScrollView>(R.id.ddns_input_layout).visibility = ScrollView.VISIBLE
        } else {
            view.findViewById<ScrollView>(R.id.ddns_confirm_layout).visibility = ScrollView.VISIBLE
            view.findViewById<ScrollView>(R.id.ddns_input_layout).visibility = ScrollView.GONE
            view.findViewById<TextView>(R.id.confirmMailAddress).text =
                    view.findViewById<EditText>(R.id.mailAddress).text.toString()
            view.findViewById<TextView>(R.id.confirmPassword).text =
                    view.findViewById<EditText>(R.id.password).text.toString()
            view.findViewById<TextView>(R.id.confirmSerialNo).text =
                    view.findViewById<EditText>(R.id.serialNumber).text.toString()

        }
        inputMode = data
    }

    /**
     * From confirmation this returns to input; in input mode it changes nothing here, and it
     * returns true in both cases.
     */
    override fun leftButtonClicked(): Boolean {
        if (!inputMode) {
            setState(true)
        }
        return true
    }

    /**
     * In confirmation mode it sends the confirmed address and serial together with the password
     * and retype fields from the input view.
     */
    override fun rightButtonClicked(): Boolean {
        if (!inputMode) {
            ddnsServer.registerDdns(
                view.findViewById<TextView>(R.id.confirmMailAddress).text
                    .toString(),
                view.findViewById<TextView>(R.id.confirmSerialNo).text.toString(),
                view.findViewById<EditText>(R.id.password).text.toString(),
                view.findViewById<EditText>(R.id.passwordRetype).text.toString()
                )
        } else {
            if (!inputDataCheck()) {
                // The error labels were already set by inputDataCheck; false tells the footer the
                // step did not proceed.
                return false // 入力チェックNG
            }
            // setState(false) must come before saveData, because saveData reads the confirm fields
            // that setState fills.
            setState(false)
            saveData()
        }
        return true
    }

    /**
     * Stores the trimmed address, the password and the serial under the keys onViewCreated reads
     * to prefill a new view; apply writes without blocking.
     */
    private fun saveData() {
        activity!!.let {
            // 入力された内容を保存する
            val prefs = PreferenceManager.getDefaultSharedPreferences(it.applicationContext)
            val editor: SharedPreferences.Editor = prefs.edit()

            editor.putString(
                getString(R.string.KEY_PREF_DDNS_USER_NAME),
                view.findViewById<TextView>(R.id.confirmMailAddress)
                    .text.toString().trim()
            )
            editor.putString(
                getString(R.string.KEY_PREF_DDNS_PASSWORD),
                view.findViewById<TextView>(R.id.confirmPassword).text.toString()
            )
            editor.putString(
                getString(R.string.KEY_PREF_DDNS_SERIAL),
                view.findViewById<TextView>(R.id.confirmSerialNo).text.toString()
            )
            editor.apply()
        }
    }

    /**
     * Runs every check without stopping at the first failure so each field's error label is
     * updated at once, and returns true only if all pass; for example, an empty address plus
     * mismatched passwords shows both labels and returns false.
     */
    private fun inputDataCheck(): Boolean {
        var result = true

        // メールアドレスチェック
        if (view.findViewById<EditText>(R.id.mailAddress).length() == 0) {

            val mailAddressError =
                view.findViewById<TextView>(R.id.mailAddressError)  // アドレスエラーメッセージ
            mailAddressError.visibility = TextView.VISIBLE
            mailAddressError.text = getString(R.string.SS626)
            result = false
        } else {
            val mailAddressError =
                view.findViewById<TextView>(R.id.mailAddressError)  // アドレスエラーメッセージ
            mailAddressError.visibility = TextView.GONE
        }

        // シリアルチェック
        if (view.findViewById<EditText>(R.id.serialNumber).length() == 0) {

            val serialNumberError =
                view.findViewById<TextView>(R.id.serialNumberError)  // シリアルエラーメッセージ
            serialNumberError.visibility = TextView.VISIBLE
            serialNumberError.text = getString(R.string.SS625)
            result = false
        } else {
            // A non-empty serial is rewritten upper-case in the field itself, so "ab12" becomes
            // "AB12" before setState copies it to the confirmation view.
            val serialNumber =
                view.findViewById<EditText>(R.id.serialNumber) // シリアル
                        .text.toString().uppercase()
            view.findViewById<EditText>(R.id.serialNumber).setText(serialNumber)

            val serialNumberError =
                view.findViewById<TextView>(R.id.serialNumberError)  // シリアルエラーメッセージ
            serialNumberError.visibility = TextView.GONE
        }

        // パスワードチェック
        if (view.findViewById<EditText>(R.id.password).length() == 0) {
            val passwordError =
                view.findViewById<TextView>(R.id.passwordError)  // パスワードエラーメッセージ
            passwordError.visibility = TextView.VISIBLE
            passwordError.text = getString(R.string.SS535)
            result = false
        } else {
            // The retype is compared only when the password is non-empty; an empty password shows
            // SS535 whatever the retype holds.
            if (// 確認パスワードチェック
                view.findViewById<EditText>(R.id.password).text.toString() !=
                view.findViewById<EditText>(R.id.passwordRetype).text.toString()
            ) {
                val passwordError =
                    view.findViewById<TextView>(R.id.passwordError)  // パスワードエラーメッセージ
                passwordError.visibility = TextView.VISIBLE
                passwordError.text = getString(R.string.SS546)
                result = false
            } else {
                val passwordError =
                    view.findViewById<TextView>(R.id.passwordError)  // パスワードエラーメッセージ
                passwordError.visibility = TextView.GONE
            }
        }
        return result
    }

    override fun onStop() {
        super.onStop()
        // view can already be null when the fragment stops, so keyboard hiding and focus clearing
        // are skipped then.
        view?.let {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            view?.clearFocus()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribes only the client held now, which after a successful registration is the
        // completion-message client.
        ddnsServer.unsubscribe()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this object, and with it ddnsServer and inputMode, across configuration changes
        // while only the view is rebuilt.
        retainInstance = true
    }

    override fun onCreateView(
            inflater: LayoutInflater?, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater!!.inflate(
                R.layout.fragment_registration_ddns_input, container, false
        )
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on first creation, with no saved state, are the fields prefilled from preferences,
        // using "" for missing keys; the stored password fills both password fields so the retype
        // check passes unchanged.
        when (savedInstanceState) {
            null -> {
                activity!!.let {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(it.applicationContext)
                    this.view.findViewById<EditText>(R.id.mailAddress).setText(
                            prefs.getString(
                                    getString(R.string.KEY_PREF_DDNS_USER_NAME),
                                    ""
                            )
                    )
                    this.view.findViewById<EditText>(R.id.password).setText(
                            prefs.getString(
                                    getString(R.string.KEY_PREF_DDNS_PASSWORD),
                                    ""
                            )
                    )
                    this.view.findViewById<EditText>(R.id.passwordRetype).setText(
                            prefs.getString(
                                    getString(R.string.KEY_PREF_DDNS_PASSWORD),
                                    ""
                            )
                    )
                    this.view.findViewById<EditText>(R.id.serialNumber).setText(
                        prefs.getString(
                                getString(R.string.KEY_PREF_DDNS_SERIAL),
                                ""
                        )
                )
                }
            }
        }
        // Each help icon opens a MessageDialogFragment with its own pair of help strings, owned by
        // this fragment.
        this.view.findViewById<ImageView>(R.id.mailAddresHelp).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View?) {
                MessageDialogFragment.newInstance(
                    this@RegistrationDdnsInputFragment,
                    getString(R.string.HS0011),
                    getString(R.string.HS0012)
                )
                        .show(fragmentManager, "")
            }

        })

        this.view.findViewById<ImageView>(R.id.serialNumberHelp).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View?) {
                MessageDialogFragment.newInstance(
                    this@RegistrationDdnsInputFragment,
                    getString(R.string.HS0013),
                    getString(R.string.HS0014)
                )
                        .show(fragmentManager, "")
            }

        })

    }

}
