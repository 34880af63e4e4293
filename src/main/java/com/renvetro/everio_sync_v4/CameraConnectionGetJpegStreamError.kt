/*
 * Error handler for the JPEG stream: logs the message or a fallback text, reports ERROR_NETWORK
 * with no image, then disposes and clears CameraConnection.jpegStreamDisposable so the
 * subscription ends.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

object CameraConnectionGetJpegStreamError: Consumer<Throwable>{
    override fun accept(t: Throwable?) {
        if (t?.message != null) {
            Log.d("getJpegStream", t.message)
        } else {
            Log.d("getJpegStream", "socket layer error")
        }

        CameraConnection.cb?.onReceiveJpeg(CameraConnectionInterface.RESULT.ERROR_NETWORK, null)
        CameraConnection.jpegStreamDisposable?.dispose()
        CameraConnection.jpegStreamDisposable = null
    }
}
