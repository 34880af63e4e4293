/*
 * Click listener that starts camera recording through CameraConnection; the clicked view is
 * unused.
 */
package com.renvetro.everio_sync_v4

import android.view.View

/**
 * クライアントが録画開始ボタンを押下した際に呼び出されるリスナ
 */
internal object MonitorFragmentOnViewCreatedRecStart : View.OnClickListener {
    override fun onClick(view: View?) {
        CameraConnection.recStart()
    }
}
