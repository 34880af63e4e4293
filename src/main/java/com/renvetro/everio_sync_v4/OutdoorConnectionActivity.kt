/*
 * Hosts the outdoor connection flow: on first creation it shows OutdoorConnectionInputFragment and
 * enters LOGIN, and on recreation it restores the saved state. setState maps each STATE to footer
 * button visibility, right-button icon and background, title string and line colour. Back
 * navigation reopens ConnectGuideActivity when the launching intent has from == 6. The
 * registration button opens RegistrationDdnsActivity for a result; on return the fragment reloads
 * its preferences and the state becomes RETURN_FROM_REGISTER. A DDNS_GET_URL request opens
 * OutdoorLoginActivity.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton

class OutdoorConnectionActivity : InternalButtonBaseActivity() {
    /**
     * 表示内容を決める定数。<br>
     */
    enum class STATE {
        /**
         * INIT is only the starting value; setState sends it to the else branch, leaving the views
         * as they are.
         */
        INIT, LOGIN, QR_CODE,
        REGISTER_TO_CAMERA, ACCESS_POINT,
        CONNECT, RETURN_FROM_REGISTER
    }
    /**
     * Current screen state; saved under "Status" in onSaveInstanceState and read back in onCreate.
     */
    var status = STATE.INIT
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("activity", toString())
        // Null only on first creation; on recreation the fragment manager restores the fragment
        // itself, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            val fragment = OutdoorConnectionInputFragment.newInstance(true)
            fragmentManager.beginTransaction()
                    .replace(R.id.base, fragment)
                    .addToBackStack("REGISTRATION_INPUT")
                    .commit()
            setState(STATE.LOGIN)
        } else {
            // The cast expects a STATE stored under "Status" by onSaveInstanceState.
            setState(savedInstanceState.getSerializable("Status") as STATE)
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Key must match the one read in onCreate.
        outState.putSerializable("Status", status)
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
    }

    /**
     * Sets status first, then restyles the screen; every handled branch shows the left button and
     * the line with line_internet, differing only in right-button visibility, icon, background and
     * title string.
     */
    private fun setState(s: STATE) {
        status = s
        val TAG = "OutdoorConnectionAct"
        Log.d(TAG, "setState = " + s.toString())
        when (s) {
            // Returning from registration looks like the first LOGIN screen: the right button is
            // hidden, though its icon and background are still set.
            STATE.LOGIN, STATE.RETURN_FROM_REGISTER -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.INVISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_next)
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_selector)
                title = getString(R.string.SS751)
                (findViewById(R.id.line) as View).visibility = View.VISIBLE
                (findViewById(R.id.line) as View).setBackgroundResource(R.color.line_internet)
            }
            STATE.QR_CODE -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_next)
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_selector)
                title = getString(R.string.SS752)
                (findViewById(R.id.line) as View).visibility = View.VISIBLE
                (findViewById(R.id.line) as View).setBackgroundResource(R.color.line_internet)
            }
            STATE.REGISTER_TO_CAMERA -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_next)
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_selector)
                title = getString(R.string.SS753)
                (findViewById(R.id.line) as View).visibility = View.VISIBLE
                (findViewById(R.id.line) as View).setBackgroundResource(R.color.line_internet)
            }
            STATE.ACCESS_POINT -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_selector)
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS754)
                (findViewById(R.id.line) as View).visibility = View.VISIBLE
                (findViewById(R.id.line) as View).setBackgroundResource(R.color.line_internet)
            }
            // CONNECT is the only state with the blue footer background and the OK icon instead of
            // next.
            STATE.CONNECT -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_blue_selector)
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_ok)
                title = getString(R.string.SS774)
                (findViewById(R.id.line) as View).visibility = View.VISIBLE
                (findViewById(R.id.line) as View).setBackgroundResource(R.color.line_internet)
            }
            else -> {
            }
        }
    }
    /**
     * Back action: a missing "from" extra defaults to 0, so the activity just finishes; with 6 it
     * first reopens ConnectGuideActivity.
     */
    override fun prevState() {
        Log.d("prevState", intent.getIntExtra("from", 0).toString())
        if (intent.getIntExtra("from", 0) == 6) {
            val intent = Intent(this, ConnectGuideActivity::class.java)
            startActivity(intent)
        }
        finish()
    }
    /**
     * Any other kind is ignored; this activity stays open beneath OutdoorLoginActivity.
     */
    override fun onNextFragmentRequest(data: Bundle, kind: KindList) {
        if (kind === KindList.DDNS_GET_URL) {
            val intent = Intent(this, OutdoorLoginActivity::class.java)
            startActivity(intent)
        }
    }
    override fun onInternalButtonClicked(i: Int) {
        // Only registrationDdns is handled; other ids do nothing.
        when (i) {
            R.id.registrationDdns -> {
                val intent = Intent(this, RegistrationDdnsActivity::class.java)
                // Request code 0 routes the result to the 0 branch of onActivityResult.
                startActivityForResult(intent, 0)
                // When launched with from == 6 this activity finishes right after starting
                // registration, so no result comes back to it for that launch.
                if (this.intent.getIntExtra("from", 0) == 6) finish()
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0 is handled; resultCode and data are ignored, so a cancelled
        // registration is treated the same as a completed one.
        when (requestCode) {
            0 -> {
                val fragment = fragmentManager.findFragmentById(R.id.base)
                (fragment as? OutdoorConnectionInputFragment)?.reloadDataFromPrefs()
                // Restyles the screen like LOGIN, since the input fragment is shown again.
                setState(STATE.RETURN_FROM_REGISTER)
            }
        }
    }
}
