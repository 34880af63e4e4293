/*
 * Guides the user through WPS registration of an access point as four description screens in
 * R.id.base: WPS, a second WPS screen, camera confirmation and Wi-Fi OK. The current step is kept
 * in state. nextState pushes the next fragment and records its step, prevState pops one entry and
 * steps back, and the last forward step opens StartingActivity. setStatus applies the footer and
 * title for each step, and state is saved under "Status" so recreation restores it.
 */
package com.renvetro.everio_sync_v4

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton

// 屋内モード Wi-Fi（WPS）
class IndoorWpsRegistrationApActivity : InternalButtonBaseActivity() {
    /**
     * Steps in the order nextState visits them; INIT is only the value before onCreate, and the
     * enum is stored in the Bundle as Serializable.
     */
    enum class STATE {
        INIT,
        DESCRIPTION_WPS,
        DESCRIPTION_WPS2,
        DESCRIPTION_CAMERA,
        DESCRIPTION_ANDROID,
    }

    /**
     * Decides what nextState and prevState do, so it is only changed through setStatus, which also
     * updates the footer and title.
     */
    var state = STATE.INIT

    /**
     * A fresh start pushes the first WPS screen. After recreation the FragmentManager restores the
     * fragments, so only the saved step is reapplied, and the cast expects onSaveInstanceState to
     * have stored it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("start", toString())
        if(savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base, IndoorConnectionRegisterWpsFragment()).addToBackStack("").commit()
            this.setStatus(STATE.DESCRIPTION_WPS)
        } else {
            this.setStatus(savedInstanceState.getSerializable("Status") as STATE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // 現在の画面を保存
        outState.putSerializable("Status", state)
    }

    /**
     * The first three steps share the next-arrow footer and differ only in title, while the final
     * step switches the right button to the blue OK look. INIT changes nothing.
     */
    fun setStatus(s: STATE) {
        this.state = s
        when(s) {
            STATE.DESCRIPTION_WPS -> {
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                this.title = getString(R.string.SS725)
            }
            STATE.DESCRIPTION_WPS2 -> {
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                this.title = getString(R.string.SS776)
            }
            STATE.DESCRIPTION_CAMERA -> {
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                this.title = getString(R.string.SS745)
            }
            STATE.DESCRIPTION_ANDROID -> {
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_blue_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_ok)
                this.title = getString(R.string.SS746)
            }
            else -> {}
        }
    }

    /**
     * Each step pushes one fragment and then moves to the next step. Example: at DESCRIPTION_WPS2
     * the confirm fragment is pushed and state becomes DESCRIPTION_CAMERA. INIT only sets the
     * first step without pushing.
     */
    public override fun nextState() {
        super.nextState()

        when(this.state) {
            STATE.INIT -> {
                this.setStatus(STATE.DESCRIPTION_WPS)
            }
            STATE.DESCRIPTION_WPS -> {
                fragmentManager.beginTransaction().replace(R.id.base, IndoorConnectionRegisterWps2Fragment()).addToBackStack("").commit()
                this.setStatus(STATE.DESCRIPTION_WPS2)
            }
            STATE.DESCRIPTION_WPS2 -> {
                fragmentManager.beginTransaction().replace(R.id.base, IndoorConnectionConfirmApFragment()).addToBackStack("").commit()
                this.setStatus(STATE.DESCRIPTION_CAMERA)
            }
            STATE.DESCRIPTION_CAMERA -> {
                fragmentManager.beginTransaction().replace(R.id.base, IndoorConnectionWifiOkFragment()).addToBackStack("").commit()
                this.setStatus(STATE.DESCRIPTION_ANDROID)
            }
            // End of the guide: opens StartingActivity tagged as coming from the guide, and this
            // activity is not finished here.
            STATE.DESCRIPTION_ANDROID -> {
                val intent = Intent(this, StartingActivity::class.java)
                intent.putExtra(StartingActivity.KEY_FROM, StartingActivity.GUIDE)
                startActivityForResult(intent, 0)
                setResult(RESULT_CANCELED, intent)
            }
        }
    }

    /**
     * INIT and the first screen close the activity. Every other step pops the one entry its
     * forward move pushed and returns one step; for example, DESCRIPTION_ANDROID pops the Wi-Fi OK
     * screen and goes back to DESCRIPTION_CAMERA.
     */
    public override fun prevState() {
        super.prevState()

        when(state) {
            STATE.INIT -> {
                finish()
            }
            STATE.DESCRIPTION_WPS -> {
                finish()
            }
            STATE.DESCRIPTION_WPS2 -> {
                fragmentManager.popBackStack()
                this.setStatus(STATE.DESCRIPTION_WPS)
            }
            STATE.DESCRIPTION_CAMERA -> {
                fragmentManager.popBackStack()
                setStatus(STATE.DESCRIPTION_WPS2)
            }
            STATE.DESCRIPTION_ANDROID -> {
                fragmentManager.popBackStack()
                setStatus(STATE.DESCRIPTION_CAMERA)
            }
        }
    }
}
