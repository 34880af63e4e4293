/*
 * Lets the user enter DDNS credentials and asks a DdnsServer for the camera's address. On success
 * it saves the address and credentials in default shared preferences, then asks the hosting
 * activity for the next screen. The mail address and password fields are filled from the same
 * preference keys that a successful lookup writes, so a later visit shows the last accepted
 * values. The login button is disabled while a request is outstanding and re-enabled on a failed
 * result or on resume. The activity is reached only through InternalButtonInterface casts, so an
 * activity without that interface receives no requests.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

class OutdoorConnectionInputFragment :
    Fragment(),
    CommonFooterInterface,
    DdnsResultInterface
{

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    /**
     * インスタンス生成.
     * @param registration DDNS登録ボタンを表示するか
     */
    companion object {

        /**
         * Stores the flag under the argument key "registration"; onViewCreated reads it to decide
         * whether the registration button and its messages are shown, and whether the login text
         * is SS521 or SS621.
         */
        fun newInstance(registration: Boolean): OutdoorConnectionInputFragment{
            return OutdoorConnectionInputFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("registration",registration)
                }
            }
        }
    }
    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////

    var ddnsServer: DdnsServer? = null

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater!!.inflate(R.layout.fragment_outdoor_connection_input, container, false)
    }

    // Hides the soft keyboard and clears focus when the fragment stops; the view check covers a
    // stop after the view is gone, when there is no window token to use.
    override fun onStop() {
        super.onStop()

        // キーボードを隠す
        if (view != null) {
            val imm =
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            imm.hideSoftInputFromWindow(view!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            view!!.clearFocus()
        }
    }

    // Overwrites both text fields with the stored user name and password, using an empty string
    // when a key is missing; the fragment's view must already exist.
    fun reloadDataFromPrefs(){
        val pref = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
        // アカウントを取得して設定.
        getView().findViewById<EditText>(R.id.mailAddress).setText(
            pref.getString(getString(R.string.KEY_PREF_DDNS_USER_NAME), ""))
        // パスワードを取得して設定.
        getView().findViewById<EditText>(R.id.password).setText(
            pref.getString(getString(R.string.KEY_PREF_DDNS_PASSWORD), ""))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps this fragment instance, and with it the ddnsServer field, across activity
        // recreation.
        setRetainInstance(true)

        // Preferences are copied into the fields only on a fresh start, so text the user typed and
        // the framework restored is not replaced by stored values.
        if(savedInstanceState == null) {
            val pref =
                PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
            // アカウントを取得して設定.
            getView().findViewById<EditText>(R.id.mailAddress).setText(pref.getString(getString(R.string.KEY_PREF_DDNS_USER_NAME), ""))
            // パスワードを取得して設定.
            getView().findViewById<EditText>(R.id.password).setText(pref.getString(getString(R.string.KEY_PREF_DDNS_PASSWORD), ""))
        }

        // The arguments bundle is set by newInstance; a missing key reads as false, which gives
        // the layout without the registration controls.
        if (arguments.getBoolean("registration")){
            getView().findViewById<Button>(R.id.registrationDdns).visibility = View.VISIBLE
            getView().findViewById<TextView>(R.id.registrationMessage).visibility = View.VISIBLE
            getView().findViewById<TextView>(R.id.off_smartphone).visibility = View.VISIBLE
            getView().findViewById<TextView>(R.id.loginMessage).text =
                this.getString(R.string.SS521)
        }else{
            getView().findViewById<Button>(R.id.registrationDdns).visibility = View.GONE
            getView().findViewById<TextView>(R.id.registrationMessage).visibility = View.GONE
            getView().findViewById<TextView>(R.id.off_smartphone).visibility = View.GONE
            getView().findViewById<TextView>(R.id.loginMessage).text =
                this.getString(R.string.SS621)
        }

        getView().findViewById<Button>(R.id.login).setOnClickListener {
            // Disabled before the request so repeated taps cannot start parallel lookups; it is
            // turned back on by onDdnsResult on failure or by onResume.
            getView().findViewById<Button>(R.id.login).isEnabled = false
            // A new DdnsServer is built on every tap with this fragment as its
            // DdnsResultInterface, and the field keeps only the newest one for onDestroy to
            // unsubscribe.
            this.ddnsServer = DdnsServer(this, DdnsServerResult.DDNS_KIND.GET_URL)
            this.ddnsServer?.getDdnsAddress(
                getView().findViewById<EditText>(R.id.mailAddress).text.toString(),
                getView().findViewById<EditText>(R.id.password).text.toString()
            )
            // Clears the text of any earlier error; the message view's visibility is set later by
            // onDdnsResult.
            getView().findViewById<TextView>(R.id.resultMessage).text = ""
        }

        // Passes the button's own view id to the activity, which decides what happens next.
        getView().findViewById<Button>(R.id.registrationDdns).setOnClickListener {
            (activity as? InternalButtonInterface?)?.let{ _activity ->
                _activity.onInternalButtonClicked(getView().findViewById<Button>(R.id.registrationDdns).id)
            }
        }

    }

    // Reloads the credentials whenever an activity started from here returns, whatever the request
    // or result code, so values saved elsewhere replace the field contents.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        reloadDataFromPrefs()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables login on each resume, so the button is usable again after returning from the
        // next screen following a successful lookup.
        getView().findViewById<Button>(R.id.login).isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the most recent DdnsServer is unsubscribed; with setRetainInstance this runs when
        // the fragment is really destroyed, not on a configuration change.
        ddnsServer?.unsubscribe()
    }

    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    // DdnsResultInterface
    //////////////////////////////////////////////////////////////////////////
    override fun onDdnsResult(result: DdnsServerResult) {
        // Results of other kinds are ignored; on OK, result.message holds the address, otherwise
        // it holds the error text shown to the user.
        if (result.kind == DdnsServerResult.DDNS_KIND.GET_URL){
            if( result.result == DdnsServerResult.DDNS_SERVER_RESULT.OK){
                // The error line is hidden on success, and the login button stays disabled until
                // onResume.
                getView().findViewById<TextView>(R.id.resultMessage).visibility = View.GONE
                // アドレスと認証情報を保存.
                activity.let{ _activity ->
                    val pref = PreferenceManager.getDefaultSharedPreferences(_activity.applicationContext)
                    val edit = pref.edit()
                    edit.putString(getString(R.string.KEY_PREF_URL), "http://" + result.message)
                    edit.putString(getString(R.string.KEY_PREF_DDNS_PASSWORD), getView().findViewById<EditText>(R.id.password).text.toString())
                    edit.putString(getString(R.string.KEY_PREF_DDNS_USER_NAME), getView().findViewById<EditText>(R.id.mailAddress).text.toString().trim())
                    // The user name is saved trimmed and the password as typed; apply writes to
                    // disk asynchronously, but later reads in the same process already see the new
                    // values.
                    edit.apply()

                    val bundle = Bundle().apply {
                        putString("url", result.message)
                    }
                    (_activity as? InternalButtonInterface?)?.let { _activity ->
                        _activity.onNextFragmentRequest(bundle, KindList.DDNS_GET_URL)
                    }
                }
            }else{
                // ログインボタンを有効へ.
                getView().findViewById<Button>(R.id.login).isEnabled = true
                // エラーメッセージを表示.
                getView().findViewById<TextView>(R.id.resultMessage).apply{
                    text = result.message
                    visibility = View.VISIBLE
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    // CommonFooterInterface (ダミー実装)
    override fun leftButtonClicked(): Boolean {
        // Both footer callbacks do nothing else and return true.
        return true
    }
    override fun rightButtonClicked(): Boolean {
        return true
    }
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
}
