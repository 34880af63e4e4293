/*
 * Click listener that switches the camera light to automatic control through CameraConnection; the
 * clicked view is ignored.
 */
package com.renvetro.everio_sync_v4

import android.view.View

/**
 * クライアントがライト自動ボタンを押下した際に呼び出されるリスナ
 */
internal object MonitorFragmentOnViewCreatedLightAuto : View.OnClickListener {
    override fun onClick(view: View?) {
        CameraConnection.setCamAutoCtrl(CameraConnection.CAM_AUTO_CTRL.LIGHT_AUTO)
    }
}
