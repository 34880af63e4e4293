/*
 * Runs a step-by-step DDNS registration flow inside one activity by swapping fragments into the
 * R.id.base container and tracking the current step in status. Every step change goes through
 * setState, which records the step and then sets up the footer's left and right buttons and the
 * screen title. nextState and prevState read status to choose the next fragment transaction, and
 * each branch commits its transaction before calling setState. status is saved to the
 * instance-state bundle and reapplied on recreation, so the footer matches the step that was
 * showing.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton

class DdnsRegisterConfirmActivity : InternalButtonBaseActivity() {

    /**
     * Steps of the flow. INPUT and INPUT2 share one footer layout and differ only in how nextState
     * and prevState treat them.
     */
    enum class STATE {
        INIT,
        MAIL_SENT,
        OPEN_BROWSER,
        CONFIRM_REGISTER,
        CONFIRM_MAIL_DENY_SETTING,
        COMPLETE,
        INPUT,
        INPUT2
    }

    /**
     * The current step. nextState and prevState branch on it, and it is saved under the key
     * "Status".
     */
    var status = STATE.INIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On first creation the mail-confirm fragment is pushed under the back-stack name "FIRST".
        // On recreation the framework restores the fragments, so only the step has to be
        // reapplied.
        if (savedInstanceState == null) {
            val fragment = DdnsMailConfirmFragment()
            fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("FIRST").commit()
            setState(STATE.MAIL_SENT)
        }else{
            // This expects "Status" to hold a STATE written by onSaveInstanceState. If the key is
            // missing, the cast of null to the non-null STATE throws.
            setState(savedInstanceState.getSerializable("Status") as STATE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("Status", status)

    }

    /**
     * Handles buttons reported by the base class. Any id other than these three is ignored.
     */
    override fun onInternalButtonClicked(id: Int) {
        when (id) {
            R.id.complete -> {
                val intent = Intent(this, TopScreenActivity::class.java)
                startActivityForResult(intent, 0)
            }
            R.id.mailRecvNg -> {
                val fragment = ConfirmMailDenySettingFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                setState(STATE.CONFIRM_MAIL_DENY_SETTING)
            }
            R.id.registration -> {
                val fragment = RegistrationDdnsInputFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                setState(STATE.INPUT)
            }
        }
    }

    /**
     * Sets status before touching any view, so the new step is recorded even in INIT, which
     * changes no views. The right button is enabled in every other branch. It is hidden only in
     * CONFIRM_REGISTER and CONFIRM_MAIL_DENY_SETTING, which are the only other steps that show the
     * left button. COMPLETE alone uses the blue background and the ok icon.
     */
    fun setState(state: STATE) {
        Log.d(toString(), "setState:$state")
        status = state
        when (state) {
            STATE.INIT -> {
            }
            STATE.MAIL_SENT -> {
                findViewById<ImageButton>(R.id.rightButton).isEnabled = true
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.INVISIBLE
                title = getString(R.string.SS767)
            }
            STATE.OPEN_BROWSER -> {
                findViewById<ImageButton>(R.id.rightButton).isEnabled = true
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.INVISIBLE
                title = getString(R.string.SS645)
            }
            STATE.CONFIRM_REGISTER -> {
                findViewById<ImageButton>(R.id.rightButton).isEnabled = true
                findViewById<ImageButton>(R.id.rightButton).visibility = View.INVISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                title = getString(R.string.SS646)
            }
            STATE.CONFIRM_MAIL_DENY_SETTING -> {
                findViewById<ImageButton>(R.id.rightButton).isEnabled = true
                findViewById<ImageButton>(R.id.rightButton).visibility = View.INVISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                title = getString(R.string.SS648)
            }
            STATE.COMPLETE -> {
                findViewById<ImageButton>(R.id.rightButton).isEnabled = true
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_blue_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_ok)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.INVISIBLE
                title = getString(R.string.SS647)
            }
            STATE.INPUT, STATE.INPUT2 -> {
                findViewById<ImageButton>(R.id.rightButton).isEnabled = true
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS765)
            }
        }
    }

    /**
     * Moves forward: INIT or MAIL_SENT, then OPEN_BROWSER, then CONFIRM_REGISTER, then COMPLETE,
     * then out of the activity. CONFIRM_MAIL_DENY_SETTING and INPUT2 have no forward move.
     */
    override fun nextState() {
        when (status) {
            STATE.INIT -> {
                val fragment = DdnsMailConfirmFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                setState(STATE.MAIL_SENT)
            }
            STATE.MAIL_SENT -> {
                val fragment = OpenBrowserFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                setState(STATE.OPEN_BROWSER)
            }
            STATE.OPEN_BROWSER -> {
                val fragment = RegistrationConfirmFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                setState(STATE.CONFIRM_REGISTER)
            }
            STATE.CONFIRM_MAIL_DENY_SETTING -> {
            }
            STATE.CONFIRM_REGISTER -> {
                val fragment = RegistrationDdnsCompleteFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                setState(STATE.COMPLETE)
            }
            // Finishing after startActivity removes this flow from the task, so Back from the next
            // screen does not return here.
            STATE.COMPLETE -> {
                val intent = Intent(applicationContext, OutdoorConnectionActivity::class.java)
                intent.putExtra("from", 6)
                startActivity(intent)
                finish()
            }
            // Changes only the step, not the fragment, so the same input fragment stays on screen
            // for both INPUT and INPUT2.
            STATE.INPUT -> {
                setState(STATE.INPUT2)
            }
            STATE.INPUT2 -> {
            }
        }
    }

    /**
     * Moves back. INIT, MAIL_SENT, OPEN_BROWSER and COMPLETE do nothing here.
     */
    override fun prevState() {
        when (status) {
            STATE.INIT -> {
            }
            STATE.MAIL_SENT -> {
            }
            // For example, after MAIL_SENT, OPEN_BROWSER and CONFIRM_REGISTER, one pop removes the
            // confirmation fragment and leaves OpenBrowserFragment, which matches the OPEN_BROWSER
            // footer.
            STATE.CONFIRM_MAIL_DENY_SETTING, STATE.CONFIRM_REGISTER -> {
                fragmentManager.popBackStack()
                setState(STATE.OPEN_BROWSER)
            }
            STATE.OPEN_BROWSER -> {
            }
            STATE.COMPLETE -> {
            }
            // INPUT2 has no fragment of its own, so nothing is popped. The back action is passed
            // to the current fragment when it implements CommonFooterInterface; the safe cast
            // makes this do nothing otherwise. The step then returns to INPUT.
            STATE.INPUT2 -> {
                (fragmentManager.findFragmentById(R.id.base) as? CommonFooterInterface)?.leftButtonClicked()
                setState(STATE.INPUT)
            }
            // Pops the input fragment that was pushed by the registration button, and sets
            // CONFIRM_MAIL_DENY_SETTING.
            STATE.INPUT -> {
                fragmentManager.popBackStack()
                setState(STATE.CONFIRM_MAIL_DENY_SETTING)
            }
        }
    }

    /**
     * A request without data is treated as a plain step forward.
     */
    override fun onNextFragmentRequest() {
        nextState()
    }

    /**
     * REGISTER_DDNS_OK restarts at the mail-confirm screen under the name "FIRST", as in first
     * creation. Every other kind is ignored.
     */
    override fun onNextFragmentRequest(data: Bundle, kind: KindList) {

        when (kind) {
            KindList.REGISTER_DDNS_OK ->{
                val fragment = DdnsMailConfirmFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("FIRST").commit()
                setState(STATE.MAIL_SENT)
            }
            else -> {
            }
        }
    }

    /**
     * super runs the default back handling first. prevState then updates the step and footer based
     * on status as it was before this press.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        prevState()
    }
}
