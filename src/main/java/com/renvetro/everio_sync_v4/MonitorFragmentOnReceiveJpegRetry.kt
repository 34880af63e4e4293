/*
 * Retry for JPEG stream network errors: logs, stops the stream, then requests it again.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

internal object MonitorFragmentOnReceiveJpegRetry : Runnable {
    override fun run() {
        Log.d("onReceiveJpeg", "NETWORK ERR retry")
        CameraConnection.stopJpegStream()
        CameraConnection.getJpegStream()
    }
}
