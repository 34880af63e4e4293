/*
 * Error handler for the camera status stream: clears the cached status first, then reports
 * ERROR_NETWORK with no status, then logs the message or a fallback text.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

object CameraConnectionGetCameraStatusStreamError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CameraConnection.cameraStatus = null
        CameraConnection.cb?.onCameraStatus(CameraConnectionInterface.RESULT.ERROR_NETWORK,null)
        if(e.message != null) {
            Log.d("CamStatus", e.message)
        } else{
            Log.d("CamStatus","socket layer error")
        }
    }
}
