/*
 * Runs a two-step screen: OutdoorConnectionInputFragment first (LOGIN), then, once that fragment
 * requests DDNS_GET_URL with a "url" string, AcquiredDdnsUrlFragment (CONFIRM). The status field
 * drives the footer buttons through setState and decides what nextState and prevState do. It is
 * saved under "Status" and restored when the activity is recreated. onResume registers the
 * activity as the camera callback. Every camera callback uses the interface default except
 * disconnect, which shows a one-button dialog. A dialog result from source 1 returns to
 * TopScreenActivity.
 */
package com.renvetro.everio_sync_v4

import android.content.Intent
import android.os.Bundle
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.ImageButton

import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoResponse
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotalResponse
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus
import com.renvetro.everio_sync_v4.platform.data.DataBundle
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonDialogFragment

class DdnsLoginSettingActivity :
    InternalButtonBaseActivity(),
    CameraConnectionInterface,
    ButtonDialogInterface {

    /**
     * BASE is a var, so ERROR is computed once from its value at construction and does not follow
     * later changes to BASE.
     */
    var BASE = DdnsLoginSettingActivity::class.java.name
    @JvmField
    val ERROR = BASE + "error"

    /**
     * INIT is only the value before the first setState call; setState changes no views for it.
     */
    enum class STATE {
        INIT,
        LOGIN,
        CONFIRM,
    }

    /**
     * 【タイトル】    アクティビティが生成されたとき。
     * 【機能説明】    初期化を行う。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The first fragment is only added on a fresh start; on recreation Android restores the
        // fragments itself, so only the state needs restoring.
        if (savedInstanceState == null) {
            val fragment =
                OutdoorConnectionInputFragment.newInstance(false)
            // Putting the login fragment on the back stack too lets prevState's popBackStack in
            // CONFIRM return to it.
            fragmentManager.beginTransaction()
                .replace(R.id.base, fragment)
                .addToBackStack("")
                .commit()
            setState(STATE.LOGIN)
        } else {
            // The non-null cast relies on onSaveInstanceState having stored "Status"; a bundle
            // without it would throw.
            setState(savedInstanceState.getSerializable("Status") as DdnsLoginSettingActivity.STATE)
        }
    }

    /**
     * 【タイトル】    アクティビティが開いたとき。
     * 【機能説明】    カメラ接続のコールバックを登録する。
     */
    override fun onResume() {
        // Registered on every resume so camera events go to whichever screen is in front.
        CameraConnection.setCallBack(this, this)
        super.onResume()
    }

    /**
     * 【タイトル】    状態の保存
     * 【機能説明】    自身の状況を保存する。
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("Status", status)
    }

    /**
     * Stays INIT until onCreate calls setState, which happens before any button can be pressed.
     */
    var status = STATE.INIT

    /**
     * 【タイトル】    出力状態の変更
     * 【機能説明】    画面の状況に応じた出力を行う。
     */
    fun setState(state: STATE) {

        // Stored before the views change so nextState and prevState read the new state at once.
        status = state

        when (state) {

            // Only the left (back) button shows; the right button's background is reset so that
            // coming back from CONFIRM drops the blue style.
            STATE.LOGIN -> {
                (findViewById<ImageButton>(R.id.leftButton)).visibility = VISIBLE
                (findViewById<ImageButton>(R.id.rightButton)).visibility = INVISIBLE
                (findViewById<ImageButton>(R.id.rightButton)).setBackgroundResource(R.drawable.footer_button_selector)
                title = getString(R.string.SS615)
            }

            // Only the blue OK button shows, so in this state leaving goes through nextState.
            STATE.CONFIRM -> {
                (findViewById<ImageButton>(R.id.leftButton)).visibility = INVISIBLE
                (findViewById<ImageButton>(R.id.rightButton)).visibility = VISIBLE
                (findViewById<ImageButton>(R.id.rightButton)).setBackgroundResource(R.drawable.footer_button_blue_selector)
                (findViewById<ImageButton>(R.id.rightButton)).setImageResource(R.drawable.icon_guide_ok)
                title = getString(R.string.SS615)
            }

            else -> {}

        }
    }

    /**
     * 【タイトル】    カメラからのステータス返信を受け取る。
     * 【機能説明】    既定の処理に任せる。
     */
    override fun onCameraStatus(result: CameraConnectionInterface.RESULT, status: ResponseStatus?) {
        super<CameraConnectionInterface>.onCameraStatus(result, status)
    }

    /**
     * 【タイトル】    カメラ接続の結果を受け取る。
     * 【機能説明】    既定の処理に任せる。
     */
    override fun onConnectCamera(result: CameraConnectionInterface.RESULT, hello: ResponseHello?) {
        super<CameraConnectionInterface>.onConnectCamera(result, hello)
    }

    /**
     * Like the two overrides above, these callbacks pass straight to the CameraConnectionInterface
     * defaults; the super<> qualifier names which supertype's version runs.
     */
    override fun onDiscoverResult(
        result: CameraConnectionInterface.RESULT,
        list: ArrayList<DataBundle>?
    ) {
        super<CameraConnectionInterface>.onDiscoverResult(result, list)
    }

    override fun onDownloadInfo(
        result: CameraConnectionInterface.RESULT,
        info: DownloadStatusInfo?
    ) {
        super<CameraConnectionInterface>.onDownloadInfo(result, info)
    }

    override fun onGetMediaInfo(
        result: CameraConnectionInterface.RESULT,
        response: GetMediaInfoResponse?
    ) {
        super<CameraConnectionInterface>.onGetMediaInfo(result, response)
    }

    override fun onGetThumbnail(
        result: CameraConnectionInterface.RESULT,
        i: Int,
        bs: ByteArray?
    ) {
        super<CameraConnectionInterface>.onGetThumbnail(result, i, bs)
    }

    override fun onMarkerStatus(result: CameraConnectionInterface.RESULT, s: String?) {
        super<CameraConnectionInterface>.onMarkerStatus(result, s)
    }

    override fun onMediaTotal(
        result: CameraConnectionInterface.RESULT,
        response: GetMediaTotalResponse?
    ) {
        super<CameraConnectionInterface>.onMediaTotal(result, response)
    }

    override fun onReceiveAudio(result: CameraConnectionInterface.RESULT, bs: ByteArray?) {
        super<CameraConnectionInterface>.onReceiveAudio(result, bs)
    }

    override fun onReceiveJpeg(result: CameraConnectionInterface.RESULT, bs: ByteArray?) {
        super<CameraConnectionInterface>.onReceiveJpeg(result, bs)
    }


    override fun onSetCamCtrlLocationResult(result: CameraConnectionInterface.RESULT) {
        super<CameraConnectionInterface>.onSetCamCtrlLocationResult(result)
    }

    override fun onSetCamMode(result: CameraConnectionInterface.RESULT, s: String?) {
        super<CameraConnectionInterface>.onSetCamMode(result, s)
    }

    override fun onStartedMonitor(
        result: CameraConnectionInterface.RESULT,
        common: ResponseCommon?
    ) {
        super<CameraConnectionInterface>.onStartedMonitor(result, common)
    }

    override fun onStopMonitor(result: CameraConnectionInterface.RESULT) {
        super<CameraConnectionInterface>.onStopMonitor(result)
    }

    /**
     * 【タイトル】    カメラのコネクションを切っている。
     * 【機能説明】    コネクションを切ったことを受け取ったらダイアログを表示する。
     *               結果は特に無視する。
     */
    override fun onDisconnectCamera(result: CameraConnectionInterface.RESULT) {
        // The dialog gets this activity as its ButtonDialogInterface, so the button press comes
        // back in onDialogResult.
        val string = getString(R.string.SS784)
        OneButtonDialogFragment.newInstance(this, string)
            .show(fragmentManager, "TAG")
    }

    /**
     * 【タイトル】    ボタンを押したときの処理。
     * 【機能説明】    現在の状態に応じて画面を進める、または戻る。
     */
    override fun nextState() {
        // LOGIN does nothing here; moving to CONFIRM only happens on the child fragment's request.
        when (status) {
            STATE.CONFIRM -> finish()
            else -> {}
        }
    }
    override fun prevState() {
        when (status) {
            STATE.LOGIN   -> finish()
            STATE.CONFIRM -> {
                // Pops the URL fragment and resets the footer, so a second back press finishes
                // from LOGIN.
                fragmentManager.popBackStack()
                setState(STATE.LOGIN)
            }
            else -> {}
        }
    }

    /**
     * 【タイトル】    次画面に行くことを要請されたときの処理。
     * 【機能説明】    子画面からの要求で動作をする。
     */
    override fun onNextFragmentRequest(data: Bundle, kind: KindList) {
        // Any other request kind is ignored and the state stays unchanged.
        if (kind == KindList.DDNS_GET_URL) {
            val string = data.getString("url")
            val fragment = string?.let {
                AcquiredDdnsUrlFragment.newInstance(string)
            }
            fragmentManager.beginTransaction()
                .replace(R.id.base, fragment)
                .addToBackStack("")
                .commit()
            // The state changes right after the transaction is queued, so the footer switches
            // together with the new fragment.
            setState(STATE.CONFIRM)
        }
    }

    override fun onDialogResult(from: Int, result: Int, data: ByteArray?) {
        when(from){
            // Opens the top screen and closes this one.
            1 ->{
                startActivity(Intent(this, TopScreenActivity::class.java))
                finish()
            }
            else -> {}
        }
    }
}
