/*
 * Runs the QR code creation flow by swapping fragments into R.id.base: a top menu, then an input
 * screen and a QR display screen for either the access point path or the DDNS path. status records
 * which screen is shown. It drives the footer buttons and title through setState and decides what
 * prevState and nextState do. Each forward step adds a back stack entry and sets status, and each
 * back step pops one entry and sets the earlier status, so the two stay in step. status is saved
 * in onSaveInstanceState and reapplied in onCreate after recreation.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton

class QrcodeTopActivity : InternalButtonBaseActivity() {

    /**
     * The transitions are TOP to AP_INPUT to AP_SHOW_QR, and TOP to DDNS_INPUT to DDNS_SHOW_QR.
     * INIT holds only until onCreate sets a state.
     */
    enum class STATE {
        INIT,
        TOP,
        AP_INPUT,
        AP_SHOW_QR,
        DDNS_INPUT,
        DDNS_SHOW_QR
    }

    var status: STATE = STATE.INIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("activity", this.toString())
        // On a fresh start the top fragment is added without a back stack entry. On recreation the
        // fragment manager restores the shown fragment, so only the saved status is reapplied to
        // restore the footer and title. The cast expects the "State" entry written by
        // onSaveInstanceState.
        if (savedInstanceState == null){
            val fragment = QrCodeCreateTopFragment()
            fragmentManager.beginTransaction().replace(R.id.base, fragment).commit()
            setState(STATE.TOP)
        }
        else{
            val state = savedInstanceState.getSerializable("State") as STATE
            setState(state)
        }
    }

    override fun onAttachFragment(fragment:Fragment) {
        super.onAttachFragment(fragment)
    }

    /**
     * Each branch sets the footer views and title for one screen. The line view is always hidden,
     * and the right button is hidden only in TOP. Only DDNS_SHOW_QR uses the blue selector and ok
     * icon. INIT falls to else, so only status changes.
     */
    private fun setState(s: STATE) {
        status = s
        Log.d("status", status.toString())
        when (s) {
            STATE.TOP -> {
                findViewById<View>(R.id.line).visibility = View.GONE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.INVISIBLE
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS618)
            }
            STATE.AP_INPUT -> {
                findViewById<View>(R.id.line).visibility = View.GONE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS609)
            }
            STATE.DDNS_INPUT -> {
                findViewById<View>(R.id.line).visibility = View.GONE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS606)
            }
            STATE.DDNS_SHOW_QR -> {
                findViewById<View>(R.id.line).visibility = View.GONE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_blue_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_ok)
                title = getString(R.string.SS606)
            }
            STATE.AP_SHOW_QR -> {
                findViewById<View>(R.id.line).visibility = View.GONE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS609)
            }
            else -> {}
        }
    }

    /**
     * Handles clicks from the top screen. Each click pushes an input fragment onto the back stack.
     * Any other id does nothing and leaves status unchanged.
     */
    override fun onInternalButtonClicked(id:Int) {
        when(id) {
            R.id.ddnsQrcode -> {
                val f = DdnsInfoInputFragment()
                fragmentManager.beginTransaction().replace(R.id.base, f).addToBackStack("").commit()
                setState(STATE.DDNS_INPUT)
            }
            R.id.registrationAP -> {
                val f = AccessPointRegisterInputFragment()
                fragmentManager.beginTransaction().replace(R.id.base, f).addToBackStack("").commit()
                setState(STATE.AP_INPUT)
            }
        }
    }

    /**
     * Example: in DDNS_SHOW_QR the stack holds the DDNS input and QR entries. One pop shows
     * DdnsInfoInputFragment again, so status becomes DDNS_INPUT. TOP has no back stack entry of
     * its own, so back finishes the activity. INIT throws NotImplementedError.
     */
    override fun prevState(){
        when(status) {
            STATE.TOP             -> finish()
            STATE.AP_INPUT        -> {
                fragmentManager.popBackStack();
                setState(STATE.TOP)
            }
            STATE.DDNS_INPUT      -> {
                fragmentManager.popBackStack();
                setState(STATE.TOP)
            }
            STATE.DDNS_SHOW_QR    -> {
                fragmentManager.popBackStack();
                setState(STATE.DDNS_INPUT)
            }
            STATE.AP_SHOW_QR      -> {
                fragmentManager.popBackStack();
                setState(STATE.AP_INPUT)
            }
            STATE.INIT            -> throw NotImplementedError()
        }
    }
    /**
     * Only the two QR display states finish the activity. In the other states next is ignored,
     * because moving on to a QR screen happens in onNextFragmentRequest.
     */
    override fun nextState(){
        when(status) {
            STATE.AP_SHOW_QR -> finish()
            STATE.DDNS_SHOW_QR -> finish()
            else -> {}
        }
    }

    /**
     * The two kind checks are independent ifs, and any other kind does nothing. For AP_INFO, the
     * "AP" entry must deserialize to AccessPointInfo or the cast throws. For DDNS_INFO, the keys
     * "username", "valid" and "upnpval" are mapped to newInstance's parameters. A missing password
     * or url throws through !! when a username is present.
     */
    override fun onNextFragmentRequest(data: Bundle, kind:KindList) {
        if (kind == KindList.AP_INFO) {
            val f = AccessPointRegisterQrFragment.newInstance( data.getSerializable("AP") as AccessPointInfo)
            fragmentManager.beginTransaction().replace(R.id.base, f).addToBackStack("").commit()
            setState(STATE.AP_SHOW_QR)
        }
        if (kind == KindList.DDNS_INFO) {
            var f: QrcodeAccessPointFragment? = null
            val userName = data.getString("username")
            if (userName != null) {
                f = QrcodeAccessPointFragment.newInstance(
                        data.getInt("valid"),
                        userName,
                        data.getString("password")!!,
                        data.getInt("port"),
                        data.getInt("upnpval"),
                        data.getString("url")!!)
            }
            fragmentManager.beginTransaction().replace(R.id.base, f).addToBackStack("").commit()
            setState(STATE.DDNS_SHOW_QR)
        }
    }
    /**
     * super runs first, then status is stored under "State", which is the key onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("State", status)
    }
}
