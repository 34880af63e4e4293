/*
 * Guides the user through three direct-connection steps, each shown as a fragment in `R.id.base`.
 * The `STATE` value records the current step, and `setState` redraws the title, footer buttons and
 * divider line to match it. `nextState` replaces the fragment and pushes it on the back stack,
 * while `prevState` pops it back, so the step and the back stack move together. The step is saved
 * in the instance state so the activity can be recreated. From the last step it opens
 * `StartingActivity`.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

class ConnectGuideDirectActivity : InternalButtonBaseActivity() {

    /**
     * Holds `INIT` only until `onCreate` sets a real step; the `else` branches make `INIT` a no-op
     * everywhere.
     */
    var status : STATE = STATE.INIT
    enum class STATE {
        INIT,
        DIRECT1,
        DIRECT2,
        DIRECT3,
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // A null bundle means first creation. On recreation the fragment manager restores the
        // fragment and back stack itself, so only the step is restored here, and adding the
        // fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            val frg = DirectConnectionConfirmApFragment()
            fragmentManager.beginTransaction()
                    .replace(R.id.base , frg)
                    .commit()
            // The first fragment is not put on the back stack, so there is nothing to pop at
            // `DIRECT1`, and `prevState` finishes the activity instead.
            setState(STATE.DIRECT1)

        } else {
            setState(savedInstanceState.getSerializable("State") as STATE)
        }
    }

    override fun onInternalButtonClicked(id: Int) {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key "State" must match the one read in `onCreate`.
        outState.putSerializable("State" , status)
    }

    /**
     * Views are rebuilt from the layout on recreation, so this method must run after restoring,
     * not only on transitions. For example, `DIRECT2` shows the next icon and title `SS742`.
     */
    fun setState(state : STATE) {
        status = state
        when(status) {
            STATE.DIRECT1 -> {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                setTitle(getString(R.string.SS740))
                findViewById<View>(R.id.line).visibility = View.VISIBLE
                findViewById<View>(R.id.line).setBackgroundResource(R.color.line_direct)
            }

            STATE.DIRECT2 -> {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                setTitle(getString(R.string.SS742))
                findViewById<View>(R.id.line).visibility = View.VISIBLE
                findViewById<View>(R.id.line).setBackgroundResource(R.color.line_direct)
            }

            STATE.DIRECT3 -> {
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                // Only `DIRECT3` uses the blue selector and the OK icon; the other steps use the
                // plain selector and the next icon.
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_blue_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_ok)
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                setTitle(getString(R.string.SS778))
                findViewById<View>(R.id.line).visibility = View.VISIBLE
                findViewById<View>(R.id.line).setBackgroundResource(R.color.line_direct)
            }
            else -> {}
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
    }

    /**
     * Each transition commits the fragment change before `setState`. The commit runs
     * asynchronously, but `setState` touches only the activity's own views, so this order is
     * harmless.
     */
    override fun nextState() {
        when(status) {
            STATE.DIRECT1 -> {
                val frag = DirectConnectionWifiSettingFragment()
                fragmentManager.beginTransaction()
                        .replace(R.id.base , frag)
                        .addToBackStack("")
                        .commit()
                setState(STATE.DIRECT2)
            }

            STATE.DIRECT2 -> {
                val frag = DirectConnectionConfirmWifiFragment()
                fragmentManager.beginTransaction()
                        .replace(R.id.base , frag)
                        .addToBackStack("")
                        .commit()
                setState(STATE.DIRECT3)
            }

            STATE.DIRECT3 -> {
                // The step stays `DIRECT3` and this activity is not finished, so returning lands
                // back on the last guide step.
                val intent = Intent(applicationContext , StartingActivity::class.java)
                intent.putExtra(StartingActivity.KEY_FROM , StartingActivity.GUIDE)
                startActivity(intent)
            }
            else -> {}
        }
    }

    /**
     * Each pop undoes exactly one `addToBackStack` from `nextState`; for example, `DIRECT3` pops
     * back to the Wi-Fi setting fragment and `DIRECT2`.
     */
    override fun prevState() {
        when(status) {
            STATE.DIRECT1 -> finish()

            STATE.DIRECT2 -> {
                fragmentManager.popBackStack()
                setState(STATE.DIRECT1)
            }

            STATE.DIRECT3 -> {
                fragmentManager.popBackStack()
                setState(STATE.DIRECT2)
            }
            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 0 is passed on with `RESULT_OK` and this activity's own
        // intent, and then the guide closes.
        if (requestCode == 0) {
            setResult(RESULT_OK , intent)
            finish()
        }
    }
}
