/*
 * Error handler for a one-off camera status request: logs the failure, reports ERROR_NETWORK with
 * no status, and clears CameraConnection.cameraStatus so no earlier status stays cached.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

object CameraConnectionGetCameraStatusError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if(CameraConnection.D)Log.d("getCameraStatus","ERROR_NETWORK")
        Log.d("getCameraStatus","ERROR_NETWORK")
        if(e.message != null){
            Log.d("getCameraStatus",e.message)
        }

        CameraConnection.cb?.onCameraStatus(CameraConnectionInterface.RESULT.ERROR_NETWORK,null)
        CameraConnection.cameraStatus = null
    }
}
