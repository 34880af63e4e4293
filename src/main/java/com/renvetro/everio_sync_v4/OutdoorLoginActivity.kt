/*
 * Runs a step-by-step first-connection wizard, with the current step held in a STATE value. Each
 * forward or back move swaps the fragment inside R.id.base and then calls setState, which sets the
 * footer buttons and the title for that step. nextState, prevState, onInternalButtonClicked and
 * onNextFragmentRequest are the overrides that move between steps. previousStatus records which
 * branch led into TO_CONNECT, so going back from there returns to that branch. The step and
 * previousStatus are saved on recreation, and the last step launches StartingActivity and closes
 * this activity when that returns RESULT_OK.
 */
package com.renvetro.everio_sync_v4

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton

// オンライン接続アウトドア機種用 初期接続アクティビティ
class OutdoorLoginActivity : InternalButtonBaseActivity() {

    // アクティビティの状態
    enum class STATE {
        /**
         * setState has no branch for INIT, so it changes no views, and nextState moves INIT
         * straight to DDNS_QR_CODE.
         */
        INIT,// 初期状態
        DDNS_QR_CODE,
        SELECT_REGISTER_MODE,
        INPUT_SSID,
        AP_QR,
        ACCESS_POINT,
        DESCRIPTION_WPS,
        WPS,
        WPS2,
        TO_CONNECT
    }

    /**
     * Holds the current step and is read by nextState and prevState to pick the move; it is
     * written only through setState.
     */
    var status = STATE.INIT

    //遷移元の状態を格納
    private var toConnectFrom = STATE.INIT

    // 前の状態
    private var previousStatus = STATE.INIT

    // アクティビティ生成時の処理
    override fun onCreate(savedInstanceState: Bundle?) {
        // setState looks up leftButton and rightButton, so those views must exist once
        // super.onCreate returns.
        super.onCreate(savedInstanceState)
        Log.d("activity", toString())

        // 使用するレイアウトを設定
        if (savedInstanceState == null) {
            // On first creation, the QR screen is pushed with a back stack entry like every later
            // step, and the wizard starts at DDNS_QR_CODE.
            val fragment = OutdoorConnectionQrFragment()
            fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
            setState(STATE.DDNS_QR_CODE)
        } else {
            // On recreation the fragment manager restores the fragments, so only the two saved
            // states are read back. The casts throw if the keys written in onSaveInstanceState are
            // missing or renamed.
            previousStatus = savedInstanceState.getSerializable("PrevStatus") as STATE
            setState(savedInstanceState.getSerializable("Status") as STATE)
        }

    }

    // 再生成に備えて状態を保存
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read in onCreate.
        outState.putSerializable("Status", status)
        outState.putSerializable("PrevStatus", previousStatus)
    }

    /**
     * status is assigned before the log, so "prev" prints previousStatus, not the step being left.
     */
    private fun setState(s: STATE) {
        status = s
        Log.d("setState", "prev:$previousStatus" + "next:$s")

        when (s) {
            // Every branch shows both footer buttons and sets the right button's background, icon
            // and the title for its step.
            OutdoorLoginActivity.STATE.DDNS_QR_CODE -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_selector)
                title = getString(R.string.SS752)
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_next)
            }
            OutdoorLoginActivity.STATE.SELECT_REGISTER_MODE -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_selector)
                title = getString(R.string.SS753)
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_next)
            }
            OutdoorLoginActivity.STATE.INPUT_SSID -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_selector)
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS592)
            }
            // AP_QR is the only branch that changes the R.id.line view.
            OutdoorLoginActivity.STATE.AP_QR -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_selector)
                title = getString(R.string.SS609)
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_next)
                (findViewById(R.id.line) as View).visibility = View.GONE
            }
            // DESCRIPTION_WPS and WPS share the SS725 title.
            OutdoorLoginActivity.STATE.DESCRIPTION_WPS -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_selector)
                title = getString(R.string.SS725)
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_next)
            }
            OutdoorLoginActivity.STATE.WPS -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_selector)
                title = getString(R.string.SS725)
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_next)
            }
            OutdoorLoginActivity.STATE.WPS2 -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_selector)
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS776)
            }

            OutdoorLoginActivity.STATE.TO_CONNECT -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_selector)
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_next)
                title = getString(R.string.SS754)
            }
            // The final step uses the blue selector and the OK icon instead of the next icon.
            OutdoorLoginActivity.STATE.ACCESS_POINT -> {
                (findViewById(R.id.leftButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).visibility = View.VISIBLE
                (findViewById(R.id.rightButton) as ImageButton).setBackgroundResource(R.drawable.footer_button_blue_selector)
                (findViewById(R.id.rightButton) as ImageButton).setImageResource(R.drawable.icon_guide_ok)
                title = getString(R.string.SS774)
            }
            else -> {
            }
        }
    }

    // 次の状態へ進める
    override fun nextState() {
        // Most cases push one fragment with a back stack entry and then set the state, so
        // prevState can undo each step with a single popBackStack. INIT and INPUT_SSID change only
        // the state.
        when (status) {
            OutdoorLoginActivity.STATE.INIT -> setState(STATE.DDNS_QR_CODE)
            OutdoorLoginActivity.STATE.DDNS_QR_CODE -> {
                val fragment = OutdoorConnectionRegisterCameraFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                setState(STATE.SELECT_REGISTER_MODE)
            }
            // Skips the AP and WPS branches and goes straight to TO_CONNECT. It stores
            // SELECT_REGISTER_MODE in previousStatus so that going back returns to the mode
            // screen.
            OutdoorLoginActivity.STATE.SELECT_REGISTER_MODE -> {
                val fragment = OutdoorConnectionCompleteFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                toConnectFrom = status
                previousStatus = toConnectFrom
                setState(STATE.TO_CONNECT)
            }
            // No fragment is pushed here. In the wizard's normal flow the QR screen arrives
            // through onNextFragmentRequest with the entered access point data.
            OutdoorLoginActivity.STATE.INPUT_SSID -> setState(STATE.AP_QR)
            OutdoorLoginActivity.STATE.AP_QR -> {
                val fragment = OutdoorConnectionCompleteFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                //ap接続待ち状態に遷移したことを記憶
                toConnectFrom = status
                previousStatus = toConnectFrom
                setState(STATE.TO_CONNECT)
            }
            OutdoorLoginActivity.STATE.DESCRIPTION_WPS -> {
                val fragment = OutdoorConnectionCompleteFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                //ap接続待ち状態に遷移したことを記憶
                toConnectFrom = status
                previousStatus = toConnectFrom
                setState(STATE.TO_CONNECT)
            }
            // previousStatus is left unchanged here, because prevState sends WPS2 back to WPS
            // directly.
            OutdoorLoginActivity.STATE.WPS -> {
                val fragment = IndoorConnectionRegisterWps2Fragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                //wps実行中状態に遷移したことを記憶
                toConnectFrom = status
                setState(STATE.WPS2)
            }
            // Recording WPS2 means that going back from TO_CONNECT lands on the second WPS screen.
            OutdoorLoginActivity.STATE.WPS2 -> {
                val fragment = OutdoorConnectionCompleteFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                //ap接続待ち状態に遷移したことを記憶
                toConnectFrom = status
                previousStatus = toConnectFrom
                setState(STATE.TO_CONNECT)
            }

            OutdoorLoginActivity.STATE.TO_CONNECT -> {
                val fragment = OutdoorConnectionWifiOkFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                toConnectFrom = status
                setState(STATE.ACCESS_POINT)
            }
            // The status stays ACCESS_POINT. Closing is left to onActivityResult, which does not
            // check the request code 0.
            STATE.ACCESS_POINT -> {
                //起動案内画面の表示
                val intent = Intent(this, StartingActivity::class.java)
                intent.putExtra(StartingActivity.KEY_FROM, StartingActivity.GUIDE)
                startActivityForResult(intent, 0)
            }
        }
    }


    // 1つ前の処理に戻す
    override fun prevState() {
        // Each case except INIT and DDNS_QR_CODE pops exactly the one entry that the matching
        // forward step pushed, then sets the state whose fragment is now on top.
        when (status) {
            OutdoorLoginActivity.STATE.INIT -> finish()
            // Going back from the first screen closes the activity instead of popping its back
            // stack entry.
            OutdoorLoginActivity.STATE.DDNS_QR_CODE -> finish()
            OutdoorLoginActivity.STATE.SELECT_REGISTER_MODE -> {
                fragmentManager.popBackStack()
                setState(STATE.DDNS_QR_CODE)
            }
            OutdoorLoginActivity.STATE.INPUT_SSID -> {
                fragmentManager.popBackStack()
                setState(STATE.SELECT_REGISTER_MODE)
            }
            OutdoorLoginActivity.STATE.AP_QR -> {
                fragmentManager.popBackStack()
                setState(STATE.INPUT_SSID)
            }
            OutdoorLoginActivity.STATE.DESCRIPTION_WPS -> {
                fragmentManager.popBackStack()
                setState(STATE.SELECT_REGISTER_MODE)
            }
            OutdoorLoginActivity.STATE.WPS -> {
                fragmentManager.popBackStack()
                setState(STATE.SELECT_REGISTER_MODE)
            }
            OutdoorLoginActivity.STATE.WPS2 -> {
                fragmentManager.popBackStack()
                setState(STATE.WPS)
            }
            OutdoorLoginActivity.STATE.ACCESS_POINT -> {
                fragmentManager.popBackStack()
                setState(STATE.TO_CONNECT)
            }
            // The target depends on which branch entered TO_CONNECT. For example, coming from
            // AP_QR sets previousStatus to AP_QR, so the pop shows the QR fragment again and the
            // state returns to AP_QR.
            OutdoorLoginActivity.STATE.TO_CONNECT -> {
                fragmentManager.popBackStack()
                //直前の状態に応じて遷移先を変更
                setState(previousStatus)
            }
        }
    }

    // 内部でのボタン処理
    override fun onInternalButtonClicked(id: Int) {
        // These ids are the two mode buttons on the register screen. Any other id is ignored.
        when (id) {
        //AP_MODEボタンが押された場合
            R.id.registerAp -> {
                // The pushed entry lets prevState from INPUT_SSID pop back to the mode screen.
                val fragment = AccessPointRegisterInputFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                setState(STATE.INPUT_SSID)
            }
        //WPS_MODEボタンが押された場合
            R.id.registerWps -> {
                // Going back from WPS pops this entry and returns to SELECT_REGISTER_MODE.
                val fragment = IndoorConnectionRegisterWpsFragment()
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                setState(STATE.WPS)
            }
            else -> {
            }
        }
    }

    // 指定フラグメントへ遷移する
    override fun onNextFragmentRequest(data: Bundle, kind: KindList) {
        // Only AP_INFO is handled, and every other kind does nothing.
        when (kind) {
            KindList.AP_INFO ->{
                // The caller must put an AccessPointInfo under "AP". The cast throws if the value
                // is absent or of another type.
                val info = data.getSerializable("AP") as AccessPointInfo
                val fragment = AccessPointRegisterQrFragment.newInstance(info)
                fragmentManager.beginTransaction().replace(R.id.base, fragment).addToBackStack("").commit()
                // Going back from AP_QR pops this entry, which returns to the SSID input fragment
                // as INPUT_SSID.
                setState(STATE.AP_QR)
            }
            else -> {}
        }

    }

    // 子画面からの戻り値
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //結果がOKの場合
        if (resultCode == Activity.RESULT_OK) {
            // The activity's own launching intent is passed back as the result data before
            // finishing.
            setResult(Activity.RESULT_OK, getIntent())
            finish()
        }
    }

}
