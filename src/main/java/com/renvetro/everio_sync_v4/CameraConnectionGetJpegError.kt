/*
 * Error handler for a single JPEG request: reports ERROR_NETWORK with no image through
 * onReceiveJpeg, and logs the message only when there is one.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

object CameraConnectionGetJpegError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CameraConnection.cb?.onReceiveJpeg(CameraConnectionInterface.RESULT.ERROR_NETWORK,null)
        if (e.message != null) {
            Log.d("getJpeg", e.message)
        }
    }
}
