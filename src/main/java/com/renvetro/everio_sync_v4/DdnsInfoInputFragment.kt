/*
 * Shows a form for DDNS settings: an on/off spinner, user name, password, HTTP port and a UPnP
 * spinner. onViewCreated fills the text fields from default shared preferences and wires up the
 * description toggle, the spinner that shows or hides the DDNS fields, and the help icons that
 * open message dialogs. When the footer's right button is pressed, rightButtonClicked runs
 * checkInputData and then checkHiddenInputData; both set the visibility and text of error labels
 * as a side effect. Only when both pass are the values put in a Bundle, together with a URL read
 * from preferences, and sent to the hosting activity.
 */
package com.renvetro.everio_sync_v4

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import java.util.regex.Pattern

/**
 * Receives footer button callbacks through CommonFooterInterface and keeps no fields of its own;
 * all state is read from the view hierarchy each time it is needed.
 */
class DdnsInfoInputFragment : Fragment(), CommonFooterInterface {

    /**
     * Returns false on every path; moving on happens only through onNextFragmentRequest, and only
     * when both validation steps pass.
     */
    override fun rightButtonClicked(): Boolean {
        //アクセス情報取得
        val ddnsSpinner = getView()!!.findViewById<Spinner>(R.id.ddnsValid)
        // Spinner position 0 maps to 1 and any other position maps to 0. Position 0 is also the
        // item that shows ddnsInfoLayout and turns on user name and password validation, so a
        // value of 1 means those fields were checked.
        var ddnsVal=if(ddnsSpinner.selectedItemPosition==0)1 else 0
        val upnpSpinner = getView()!!.findViewById<Spinner>(R.id.upnp)
        var upnpVal = if (upnpSpinner.selectedItemPosition == 0) 1 else 0

        //入力チェック
        if (checkInputData()) {
            // The port check runs only after checkInputData has passed, so a port error is
            // reported only when the user name and password are valid or DDNS is turned off.
            if(checkHiddenInputData()) {
                //Bundle
                val extData = Bundle()
                val context = activity!!.applicationContext
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                extData.putInt("valid", ddnsVal)

                val userNameText = getView()!!.findViewById<EditText>(R.id.ddnsUserName)
                extData.putString("username", userNameText.text.toString())

                val passwordText = getView()!!.findViewById<EditText>(R.id.ddnsPassword)
                extData.putString("password", passwordText.text.toString())

                val portText = getView()!!.findViewById<EditText>(R.id.httpPort)
                // toInt cannot fail here because checkHiddenInputData has just parsed the same
                // text as a Long in the range 0 to 65535.
                extData.putInt("port", portText.text.toString().toInt())

                extData.putInt("upnpval", upnpVal)

                // The URL comes from the KEY_PREF_URL preference, not from the form, and is an
                // empty string when that preference is missing.
                extData.putString(
                    "url",
                    sharedPreferences.getString(getString(R.string.KEY_PREF_URL), "")
                )
                (activity as? InternalButtonBaseActivity)?.onNextFragmentRequest(
                    extData, KindList.DDNS_INFO
                )
            }
            else{
                // When the port fails, the description panel is expanded and the toggle gets
                // SS608, the same state the toggle listener sets when it opens the panel, so
                // httpPortError is shown to the user.
                val dispListLayout = getView()!!.findViewById<LinearLayout>(R.id.accessDescription)
                dispListLayout.visibility = View.VISIBLE
                val buttonlayer = getView()!!.findViewById<Button>(R.id.toggleDescription)
                buttonlayer.text = getString(R.string.SS608)
            }
        }

        return false
    }

    /**
     * Returns true and takes no other action.
     */
    override fun leftButtonClicked(): Boolean {
        return true
    }

    override fun onStop() {
        super.onStop()
        // The view can already be null at this point, so the keyboard is hidden and focus cleared
        // only while the view still exists; this stops the soft keyboard from staying open after
        // the fragment stops.
        if(view != null) {
            val imm = activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(getView()!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            getView()!!.clearFocus()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ddns_info_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set again on each view creation so the fragment instance is kept across configuration
        // changes.
        retainInstance = true
        val context = activity!!.applicationContext
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        val addresshttpPort = getView()!!.findViewById<EditText>(R.id.httpPort)
        // The port defaults to "80" and the user name and password default to empty when no
        // preference is saved.
        addresshttpPort.setText(sharedPreferences.getString(getString(R.string.KEY_PREF_PORT), "80"))
        val addressUsername = getView()!!.findViewById<EditText>(R.id.ddnsUserName)
        addressUsername.setText(sharedPreferences.getString(getString(R.string.KEY_PREF_DDNS_USER_NAME),""))
        val addressPassword = getView()!!.findViewById<EditText>(R.id.ddnsPassword)
        addressPassword.setText(sharedPreferences.getString(getString(R.string.KEY_PREF_DDNS_PASSWORD),""))

        val buttonlayer = getView()!!.findViewById<Button>(R.id.toggleDescription)
        buttonlayer.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val dispListLayout = getView()!!.findViewById<LinearLayout>(R.id.accessDescription)
                // Any state other than GONE (VISIBLE or INVISIBLE) counts as open: it collapses to
                // GONE with SS580, and GONE expands to VISIBLE with SS608.
                if(dispListLayout.visibility != View.GONE)
                {
                    val dispListLayout = getView()!!.findViewById<LinearLayout>(R.id.accessDescription)
                    dispListLayout.visibility = View.GONE
                    val buttonlayer = getView()!!.findViewById<Button>(R.id.toggleDescription)
                    buttonlayer.text = getString(R.string.SS580)
                }
                else
                {
                    val dispListLayout = getView()!!.findViewById<LinearLayout>(R.id.accessDescription)
                    dispListLayout.visibility = View.VISIBLE
                    val buttonlayer = getView()!!.findViewById<Button>(R.id.toggleDescription)
                    buttonlayer.text = getString(R.string.SS608)
                }
            }
        })
        val ddnsSpinner = getView()!!.findViewById<Spinner>(R.id.ddnsValid)
        ddnsSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 shows the DDNS fields and position 1 hides them; any other position
                // leaves the visibility unchanged.
                when (position) {
                    0 -> {
                            val accesstext = getView()!!.findViewById<LinearLayout>(R.id.ddnsInfoLayout)
                            accesstext.visibility = View.VISIBLE
                        }
                    1 -> {
                            val accesstext = getView()!!.findViewById<LinearLayout>(R.id.ddnsInfoLayout)
                            accesstext.visibility = View.GONE
                   }
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        val ddnsHelp = getView()!!.findViewById<ImageView>(R.id.ddnsHelp)
        ddnsHelp.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Each help icon opens a MessageDialogFragment with this fragment and its own pair
                // of string resources, shown under an empty tag.
                MessageDialogFragment.newInstance(
                    this@DdnsInfoInputFragment,
                    getString(R.string.HS0002),
                    getString(R.string.HS0001)
                ).show(fragmentManager, "")
            }
        })

        val ddnsUserNameHelp = getView()!!.findViewById<ImageView>(R.id.ddnsUserNameHelp)
        ddnsUserNameHelp.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                MessageDialogFragment.newInstance(
                    this@DdnsInfoInputFragment,
                    getString(R.string.HS0003),
                    getString(R.string.HS0004)
                ).show(fragmentManager, "")
            }
        })

        val ddnsPasswordHelp = getView()!!.findViewById<ImageView>(R.id.ddnsPasswordHelp)
        ddnsPasswordHelp.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                MessageDialogFragment.newInstance(
                    this@DdnsInfoInputFragment,
                    getString(R.string.HS0005),
                    getString(R.string.HS0006)
                ).show(fragmentManager, "")
            }
        })

        val httpPortHelp = getView()!!.findViewById<ImageView>(R.id.httpPortHelp)
        httpPortHelp.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                MessageDialogFragment.newInstance(
                    this@DdnsInfoInputFragment,
                    getString(R.string.HS0007),
                    getString(R.string.HS0008)
                ).show(fragmentManager, "")
            }
        })

        val upnpHelp = getView()!!.findViewById<ImageView>(R.id.upnpHelp)
        upnpHelp.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                MessageDialogFragment.newInstance(
                    this@DdnsInfoInputFragment,
                    getString(R.string.HS0009),
                    getString(R.string.HS0010)
                ).show(fragmentManager, "")
            }
        })
    }

    /**
     * 入力チェックを行う.
     *   @return bool 正常な入力の場合true
     */
    private fun checkInputData() : Boolean{
        var bRet : Boolean = true

        val ddnsSpinner = getView()!!.findViewById<Spinner>(R.id.ddnsValid)
        // User name and password are checked only when DDNS is at position 0; otherwise the method
        // returns true and leaves both error labels as they are.
        if(ddnsSpinner.selectedItemPosition == 0)
        {
            if(getView()!!.findViewById<EditText>(R.id.ddnsUserName).length() == 0)
            {
                bRet = false
                val err_text = getView()!!.findViewById<TextView>(R.id.usernameError)
                err_text.visibility = View.VISIBLE
                err_text.text = getString(R.string.SS769)
            }else if((getView()!!.findViewById<EditText>(R.id.ddnsUserName).text.indexOf("@")==-1 || (getView()!!.findViewById<EditText>(R.id.ddnsUserName).text).indexOf(".")==-1)){
                bRet = false
                val err_text = getView()!!.findViewById<TextView>(R.id.usernameError)
                err_text.visibility = View.VISIBLE
                err_text.text = getString(R.string.SS770)
            }else if(getView()!!.findViewById<EditText>(R.id.ddnsUserName).length() < 5) {
                bRet = false
                val err_text = getView()!!.findViewById<TextView>(R.id.usernameError)
                err_text.visibility = View.VISIBLE
                err_text.text = getString(R.string.SS770)
            }else if(!checkCharacter(getView()!!.findViewById<EditText>(R.id.ddnsUserName).text.toString())) {
                bRet = false
                val err_text = getView()!!.findViewById<TextView>(R.id.usernameError)
                err_text.visibility = View.VISIBLE
                err_text.text = getString(R.string.SS771)
            }else if(!checkEmailValidString(getView()!!.findViewById<EditText>(R.id.ddnsUserName).text.toString())){
                bRet = false
                val err_text = getView()!!.findViewById<TextView>(R.id.usernameError)
                err_text.visibility = View.VISIBLE
                err_text.text = getString(R.string.SS770)
            }else{
                val err_text = getView()!!.findViewById<TextView>(R.id.usernameError)
                err_text.visibility = View.GONE
            }

            // The password is checked even if the user name failed, so both error labels can be
            // visible at once.
            if(getView()!!.findViewById<EditText>(R.id.ddnsPassword).length() == 0)
            {
                bRet = false
                val err_text = getView()!!.findViewById<TextView>(R.id.passwordError)
                err_text.visibility = View.VISIBLE
                err_text.text = getString(R.string.SS769)
            }else if(!checkDdnsPasswordString(getView()!!.findViewById<EditText>(R.id.ddnsPassword).text.toString())) {
                bRet = false
                val err_text = getView()!!.findViewById<TextView>(R.id.passwordError)
                err_text.visibility = View.VISIBLE
                err_text.text = getString(R.string.SS771)
            }else{
                val err_text = getView()!!.findViewById<TextView>(R.id.passwordError)
                err_text.visibility = View.GONE
            }
        }

        return bRet
    }

    private fun checkHiddenInputData() : Boolean{
        var bRet : Boolean = true
        try
        {
            // Parsing as a Long lets large numbers reach the range test: "70000" fails the upper
            // bound and "0" passes. Empty text, non-digits and values too large for a Long throw
            // and are caught below, which gives the same SS620 error.
            if((getView()!!.findViewById<EditText>(R.id.httpPort).text.toString().toLong() < 0) ||
                (getView()!!.findViewById<EditText>(R.id.httpPort).text.toString().toLong() > 65535))
            {
                bRet = false
                val err_text = getView()!!.findViewById<TextView>(R.id.httpPortError)
                err_text.visibility = View.VISIBLE
                err_text.text = getString(R.string.SS620)
            }else{
                val err_text = getView()!!.findViewById<TextView>(R.id.httpPortError)
                err_text.visibility = View.GONE
            }
        }
        catch (e:Exception){
            bRet = false
            val err_text = getView()!!.findViewById<TextView>(R.id.httpPortError)
            err_text.visibility = View.VISIBLE
            err_text.text = getString(R.string.SS620)
        }

        return bRet
    }

    private fun checkCharacter(address: String) : Boolean { 
        // The whole string must be 5 to 255 characters from this set. "@" is allowed here, while
        // the local part of the address pattern below excludes it.
        val pattern =Pattern.compile("[A-Z0-9a-z.!@#$%&'*/=?^{}|`~_+-]{5,255}")
        val matcher = pattern.matcher(address)
        return matcher.matches()
    }

    private fun checkEmailValidString(str: String): Boolean { 
        val ePattern = "[A-Z0-9a-z.!#$%&'*/=?^{}|`~_+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}"
        return Pattern.compile(ePattern).matcher(str).matches()
    }

    private fun checkDdnsPasswordString(pass : String) : Boolean {
        // Only ASCII letters and digits, 1 to 32 of them, are accepted; "pass word" fails because
        // of the space and a 33-character password fails on length.
        val pattern =Pattern.compile("[A-Z0-9a-z]{1,32}")
        val matcher = pattern.matcher(pass)
        return matcher.matches()
    }
}
