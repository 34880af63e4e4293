/*
 * Walks the user through registering an access point without WPS as a chain of screens shown one
 * at a time in R.id.base, with the current step kept in status. The input screen hands its result
 * to onNextFragmentRequest(data, kind), which opens the QR screen. From there, nextState moves on
 * to the description and Wi-Fi OK screens and finally opens StartingActivity. Each forward move
 * pushes one back-stack entry, so prevState pops one and steps back. setState keeps the footer
 * buttons and title in line with the step, and status survives recreation through the "Status"
 * bundle key.
 */
package com.renvetro.everio_sync_v4

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton

// 屋内モード Wi-Fi（WPS以外）
class IndoorManualRegistrationApActivity : InternalButtonBaseActivity() {
    /**
     * Guide steps in screen order; INIT only exists until onCreate picks a real step, and as an
     * enum it can be written to the saved-state Bundle as Serializable.
     */
    enum class STATE {
        INIT,
        INPUT_WIFI_INFO,    // ssid, password 入力画面
        QR,                 // QRコード画面
        DESCRIPTION,
        WIFI,
    }

    /**
     * Read by nextState and prevState to choose the move, so every change should go through
     * setState to keep the footer and title matching.
     */
    var status = STATE.INIT

    override fun onInternalButtonClicked(id: Int) {
        TODO("not implemented")
    }

    /**
     * Only INPUT_WIFI_INFO acts here, putting a new input fragment on top of the back stack and
     * keeping the same step.
     */
    public override fun onNextFragmentRequest() {
        when(this.status) {
            STATE.INPUT_WIFI_INFO -> {
                fragmentManager.beginTransaction()
                    .replace(R.id.base, AccessPointRegisterInputFragment())
                    .addToBackStack("")
                    .commit()
                setState(STATE.INPUT_WIFI_INFO)
            }
            STATE.DESCRIPTION -> TODO()
            STATE.WIFI -> TODO()
            else -> {}
        }
    }

    /**
     * Called with the entered access point. The bundle must hold an AccessPointInfo under "AP",
     * since a missing or other-typed value makes the cast throw. Recording QR here is what lets
     * prevState pop back to the input screen.
     */
    override fun onNextFragmentRequest(
        data: Bundle,
        kind: KindList
    ) {
        when(kind) {
            KindList.AP_INFO -> {
                fragmentManager.beginTransaction()
                    .replace(R.id.base, AccessPointRegisterQrFragment.newInstance(data.getSerializable("AP") as AccessPointInfo))
                    .addToBackStack("")
                    .commit()
                setState(STATE.QR)
            }
            else -> {}
        }
    }

    /**
     * On a fresh start the first screen is pushed. On recreation the FragmentManager brings back
     * its own fragments and back stack, so only the step and its footer/title are restored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base, AccessPointRegisterInputFragment()).addToBackStack("").commit()
            setState(STATE.INPUT_WIFI_INFO)
        } else {
            setState(savedInstanceState.getSerializable("Status") as STATE)
        }
    }

    /**
     * Pairs with the restore in onCreate, which relies on this key always being present after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable("Status", status)
    }

    fun setState(s: STATE) {
        this.status = s
        Log.d("IndoorManualRegister A", s.toString())
        when(s) {
            // Input and QR screens share one footer look and title, and both hide the line view.
            STATE.INPUT_WIFI_INFO -> {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS609)
                findViewById<View>(R.id.line).visibility = View.GONE
            }
            STATE.QR -> {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS609)
                findViewById<View>(R.id.line).visibility = View.GONE
            }
            // DESCRIPTION and WIFI leave the line view as it was, so it stays hidden after the
            // earlier steps. Only WIFI switches the right button to the blue OK style.
            STATE.DESCRIPTION -> {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS745)
            }
            STATE.WIFI -> {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_blue_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_ok)
                title = getString(R.string.SS746)
            }
            else -> {}
        }
    }

    /**
     * Each branch pushes exactly one fragment and then records the new step, keeping the back
     * stack and status in lockstep. Example: at QR, the confirm fragment is pushed and status
     * becomes DESCRIPTION; prevState then pops it and returns to QR.
     */
    override fun nextState() {
        super.nextState()

        when(this.status) {
            STATE.INIT -> {
                setState(STATE.INPUT_WIFI_INFO)
            }
            STATE.QR -> {
                fragmentManager.beginTransaction().replace(R.id.base, IndoorConnectionConfirmApFragment()).addToBackStack("").commit()
                setState(STATE.DESCRIPTION)
            }
            STATE.DESCRIPTION -> {
                fragmentManager.beginTransaction().replace(R.id.base, IndoorConnectionWifiOkFragment()).addToBackStack("").commit()
                setState(STATE.WIFI)
            }
            // Last step: opens StartingActivity tagged as coming from the guide, while this
            // activity stays in place.
            STATE.WIFI -> {
                val intent = Intent(this, StartingActivity::class.java)
                intent.putExtra(StartingActivity.KEY_FROM, StartingActivity.GUIDE)
                startActivityForResult(intent, 0)
                setResult(RESULT_CANCELED, intent)
            }
            else -> {}
        }
    }

    /**
     * Mirror of nextState: the first real step closes the activity, and every later step pops the
     * single entry its forward move pushed and restores the previous step.
     */
    override fun prevState() {
        super.prevState()

        when(this.status) {
            STATE.INPUT_WIFI_INFO -> {
                finish()
            }
            STATE.QR -> {
                fragmentManager.popBackStack()
                setState(STATE.INPUT_WIFI_INFO)
            }
            STATE.DESCRIPTION -> {
                fragmentManager.popBackStack()
                setState(STATE.QR)
            }
            STATE.WIFI -> {
                fragmentManager.popBackStack()
                setState(STATE.DESCRIPTION)
            }
            else -> {}
        }
    }
}
