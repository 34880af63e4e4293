/*
 * Walks the user through an indoor Wi-Fi registration guide as a step machine. The base class's
 * nextState and prevState drive it. Each forward step swaps the fragment in R.id.base and pushes
 * it on the back stack, and each back step pops one entry. setStatus then sets the footer buttons,
 * divider line and title for the new step. The current step lives in state, which is saved in the
 * instance bundle and re-applied when the activity is recreated. The mode-selection fragment
 * reports its buttons through onInternalButtonClicked, which opens the WPS or manual access point
 * registration screen.
 */
package com.renvetro.everio_sync_v4

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton

class IndoorConnectionRegisterActivity: InternalButtonBaseActivity() {
    /**
     * Steps in guide order. INIT is held only until onCreate applies a real step, and nextState
     * moves it to CONFIRM_WIFI without touching fragments.
     */
    enum class STATE {
        INIT,
        CONFIRM_WIFI,   //  1. WIFI未接続メッセージ
        SELECT_MODE,    //  2. WIFI接続モード選択
        DESCRIPTION_CAMERA, // 3. カメラ操作
        DESCRIPTION_ANDROID // 4. スマホ操作

    }

    /**
     * Set through setStatus so that the footer and title always match the step.
     */
    var state = STATE.INIT

    // 内部ボタン押下
    override fun onInternalButtonClicked(viewId: Int)  {
        // Any other view id is ignored. Both screens are started from the application context.
        when(viewId) {
            R.id.registerWps ->
                startActivity(Intent(this.applicationContext, IndoorWpsRegistrationApActivity::class.java))
            R.id.registerAp ->
                startActivity(Intent(this.applicationContext, IndoorManualRegistrationApActivity::class.java))
        }
    }

    override fun onAttachFragment(fragment: Fragment?) {
        super.onAttachFragment(fragment)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read back in onCreate. An enum is Serializable, so it fits in
        // the bundle as is.
        outState.putSerializable("Status", state)
    }

    override fun onNextFragmentRequest() {
        TODO("not implemented")
    }

    override fun onNextFragmentRequest(data: Bundle, kind: KindList) {
        TODO("not implemented")
    }

    private fun setStatus(s: STATE) {
        state = s
        Log.d("IndoorConnection A", s.toString())

        // INIT changes nothing on screen. The first three steps share one footer style and differ
        // only in title.
        when(state) {
            STATE.CONFIRM_WIFI -> {
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS780)
                findViewById<View>(R.id.line).visibility = View.VISIBLE
                findViewById<View>(R.id.line).setBackgroundResource(R.color.line_internal)
            }
            STATE.SELECT_MODE -> {
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS744)
                findViewById<View>(R.id.line).visibility = View.VISIBLE
                findViewById<View>(R.id.line).setBackgroundResource(R.color.line_internal)
            }
            STATE.DESCRIPTION_CAMERA -> {
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS745)
                findViewById<View>(R.id.line).visibility = View.VISIBLE
                findViewById<View>(R.id.line).setBackgroundResource(R.color.line_internal)
            }
            STATE.DESCRIPTION_ANDROID -> {
                findViewById<ImageButton>(R.id.leftButton).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.rightButton).visibility = View.VISIBLE
                // On the last step the blue selector and OK icon replace the next arrow, because
                // the next press leaves the guide.
                findViewById<ImageButton>(R.id.rightButton).setBackgroundResource(R.drawable.footer_button_blue_selector)
                findViewById<ImageButton>(R.id.rightButton).setImageResource(R.drawable.icon_guide_ok)
                title = getString(R.string.SS746)
                findViewById<View>(R.id.line).visibility = View.VISIBLE
                findViewById<View>(R.id.line).setBackgroundResource(R.color.line_internal)
            }
            else -> {}
        }
    }


    override fun prevState() {
        super.prevState()
        // Each case pops exactly one entry, matching the one addToBackStack in nextState for that
        // step. CONFIRM_WIFI's fragment was added in onCreate without a back stack entry, so
        // stepping back from it closes the activity instead.
        when(state) {
            STATE.CONFIRM_WIFI -> {
                finish()
            }
            STATE.SELECT_MODE -> {
                fragmentManager.popBackStack()
                setStatus(STATE.CONFIRM_WIFI)
            }
            STATE.DESCRIPTION_CAMERA -> {
                fragmentManager.popBackStack()
                setStatus(STATE.SELECT_MODE)
            }
            STATE.DESCRIPTION_ANDROID -> {
                fragmentManager.popBackStack()
                setStatus(STATE.DESCRIPTION_CAMERA)
            }
            else -> {}
        }
    }

    override fun nextState() {
        super.nextState()
        when(state) {
            STATE.INIT -> {
                setStatus(STATE.CONFIRM_WIFI)
            }
            STATE.CONFIRM_WIFI -> {
                // For example, from CONFIRM_WIFI the confirm fragment is replaced by the register
                // fragment and the change is recorded. prevState from SELECT_MODE can then pop
                // back to it.
                fragmentManager.beginTransaction()
                        .replace(R.id.base, IndoorConnectionRegisterApFragment())
                        .addToBackStack("").commit()
                setStatus(STATE.SELECT_MODE)
            }
            STATE.SELECT_MODE -> {
                fragmentManager.beginTransaction()
                        .replace(R.id.base, IndoorConnectionConfirmApFragment())
                        .addToBackStack("").commit()
                setStatus(STATE.DESCRIPTION_CAMERA)
            }
            STATE.DESCRIPTION_CAMERA -> {
                fragmentManager.beginTransaction()
                        .replace(R.id.base, IndoorConnectionWifiOkFragment())
                        .addToBackStack("").commit()
                setStatus(STATE.DESCRIPTION_ANDROID)
            }
            // Opens StartingActivity, flagged as coming from the guide. This activity stays open
            // and state stays DESCRIPTION_ANDROID.
            STATE.DESCRIPTION_ANDROID -> {
                val intent = Intent(this, StartingActivity::class.java)
                intent.putExtra(StartingActivity.KEY_FROM, StartingActivity.GUIDE)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("start", toString())
        // On a fresh start the first fragment goes in with no back stack entry. On recreation the
        // fragment manager restores the fragments and back stack itself, so only the step's UI is
        // re-applied.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.base, IndoorConnectionConfirmWifiFragment())
                    .commit()
            setStatus(STATE.CONFIRM_WIFI)
        } else {
            setStatus(savedInstanceState.getSerializable("Status") as STATE)
        }
    }

    // Activity遷移からの復帰結果を受け取る
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On request code 0, returns RESULT_OK with this activity's own launching intent and
        // closes it.
        if (requestCode == 0)
        {
            // Resultを返す
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
