/*
 * Error handler for the media total request: logs the error, reports ERROR_NETWORK with no data,
 * then logs the message if there is one.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

object CameraConnectionGetMediaTotalError: Consumer<Throwable>{
    override fun accept(t: Throwable?) {
        Log.d("getMediaTotal", "error:" + t?.stackTrace)
        CameraConnection.cb?.onMediaTotal(CameraConnectionInterface.RESULT.ERROR_NETWORK, null)
        if (t?.message != null) Log.d("getMediaTotal", t.message)
    }
}
