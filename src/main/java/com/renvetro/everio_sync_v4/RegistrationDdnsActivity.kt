/*
 * Runs a DDNS registration wizard inside one activity. The status field records the current step.
 * setState applies that step's footer-button settings and title. nextState and prevState move
 * between steps and swap fragments in R.id.base. Hosted fragments call back through
 * onNextFragmentRequest, either to advance or with a KindList and Bundle carrying the agreement
 * checkbox or a successful registration. status is saved under "Status" and reapplied in onCreate,
 * and setState relies on findViewById locating the rightButton and leftButton views.
 */
package com.renvetro.everio_sync_v4

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton

class RegistrationDdnsActivity : InternalButtonBaseActivity() {

    /**
     * Steps in wizard order; nextState walks them forward one at a time from INIT to INPUT2.
     */
    enum class STATE {
        INIT,
        FIRST,
        LOADING_AGREEMENT,
        AGREEMENT,
        INPUT,
        INPUT2
    }

    var status: STATE = STATE.INIT
    /**
     * Last agreement checkbox value reported by a fragment; it is reset to false on entering
     * LOADING_AGREEMENT and becomes the right button's enabled flag in AGREEMENT.
     */
    var agreeCheckState = false;

    /**
     * Pushes the agreement fragment over the first one; the right button stays disabled until
     * nextState reaches AGREEMENT.
     */
    override fun onInternalButtonClicked(id: Int) {
        if (id == R.id.registrationDdns) {
            setState(STATE.LOADING_AGREEMENT)

            val desFrag = RegistrationDdnsAgreementFragment()
            fragmentManager.beginTransaction().replace(R.id.base, desFrag).addToBackStack("tag").commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh start pushes the first fragment under the back-stack name "FIRST", which
        // prevState later pops back to. After recreation the fragment manager restores the
        // fragments, so only the footer state is reapplied here.
        if(savedInstanceState == null) {
            val desFrag = RegistrationDdns1stFragment()
            fragmentManager.beginTransaction().replace(R.id.base, desFrag).addToBackStack("FIRST")
                .commit()
            setState(STATE.FIRST)
        } else {
            Log.d("RegistrationDdnsA", "onCreate setState = " + ((savedInstanceState.getSerializable("Status")) as STATE).toString())
            setState((savedInstanceState.getSerializable("Status")) as STATE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("Status", status);
    }

    fun setState(nextStatus:STATE) {
        Log.d("RegistrationDdnsAct", "setState:" + nextStatus.toString())
        status = nextStatus

        // The same footer buttons serve every step, so each branch sets the right button's
        // visibility, enabled flag and background again. FIRST hides it. INIT changes nothing.
        when(nextStatus) {
            STATE.FIRST -> {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.INVISIBLE
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).isEnabled = true

                setTitle(getString(R.string.SS601))
            }
            STATE.LOADING_AGREEMENT -> {
                agreeCheckState = false
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).isEnabled = false
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE

                setTitle(getString(R.string.SS764))
            }
            STATE.AGREEMENT -> {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).isEnabled = agreeCheckState
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE

                setTitle(getString(R.string.SS764))
            }
            STATE.INPUT -> {
                findViewById<ImageButton>(R.id.rightButton).isEnabled = true
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE

                setTitle(getString(R.string.SS765))
            }
            STATE.INPUT2 -> {
                findViewById<ImageButton>(R.id.rightButton).isEnabled = true
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE

                setTitle(getString(R.string.SS766))
            }
            STATE.INIT -> {

            }
        }
    }

    /**
     * Only the AGREEMENT to INPUT step replaces the fragment. INPUT2 has no successor, so calls
     * made there do nothing.
     */
    override fun nextState() {
        Log.d("RegistrationDdnsAct", "nextState Called:From " + status.toString())
        when(status) {
            STATE.INIT -> setState(STATE.FIRST)
            STATE.FIRST -> setState(STATE.LOADING_AGREEMENT)
            STATE.LOADING_AGREEMENT -> {
                setState(STATE.AGREEMENT)
            }
            STATE.AGREEMENT -> {
                val desFrag = RegistrationDdnsInputFragment()
                fragmentManager.beginTransaction().replace(R.id.base, desFrag).addToBackStack("").commit()
                setState(STATE.INPUT)
            }
            STATE.INPUT -> {
                setState(STATE.INPUT2)
            }
            STATE.INPUT2 -> {
            }
        }
    }

    /**
     * Back from FIRST closes the activity. LOADING_AGREEMENT and AGREEMENT pop the agreement
     * fragment off the stack.
     */
    override fun prevState() {
        when(status) {
            STATE.INIT -> {
            }
            STATE.FIRST -> {
                finish()
                return
            }
            STATE.LOADING_AGREEMENT -> {
                fragmentManager.popBackStack()
                setState(STATE.FIRST)
            }
            STATE.AGREEMENT -> {
                fragmentManager.popBackStack()
                setState(STATE.FIRST)
            }
            STATE.INPUT -> {
                // Flag 0 pops every entry above "FIRST" but keeps it, so going back from input
                // skips the agreement screen. The fragment then showing gets leftButtonClicked if
                // it implements CommonFooterInterface.
                fragmentManager.popBackStack(
                    "FIRST",
                    0
                )
                (fragmentManager.findFragmentById(R.id.base) as? CommonFooterInterface)?.leftButtonClicked()
                setState(STATE.FIRST)
            }
            STATE.INPUT2 -> {
                // INPUT2 shares the INPUT fragment, so only the footer is rewound and the fragment
                // is told to handle the back press itself.
                setState(STATE.INPUT)
                (fragmentManager.findFragmentById(R.id.base) as? CommonFooterInterface)?.leftButtonClicked()
            }
        }
    }

    override fun onNextFragmentRequest() {
        Log.d("RegistrationDdnsAct", "onNextFragmentRequest")
        nextState()
    }

    /**
     * REGISTER_DDNS_OK opens DdnsRegisterConfirmActivity with request code 0.
     */
    override fun onNextFragmentRequest(data: Bundle, kind: KindList) {
        if(kind == KindList.REGISTER_DDNS_OK) {
            val intent = Intent(this, DdnsRegisterConfirmActivity::class.java)
            startActivityForResult(intent, 0)
        }

        if(kind == KindList.AGREEMENT_STATE) {
            agreeCheckState = data.getBoolean("agree")
            // During LOADING_AGREEMENT the value is only stored; setState(AGREEMENT) applies it
            // later. For example, a check made while still loading enables the button once
            // AGREEMENT is entered.
            if(status == STATE.AGREEMENT) {
                findViewById<ImageButton>(R.id.rightButton).isEnabled = agreeCheckState
            }
        }
    }

}
