/*
 * Error handler for the location-control request: reports ERROR_NETWORK to the CameraConnection
 * callback and logs the message, or "error" when there is none, under the tag "startLocation".
 */
package com.renvetro.everio_sync_v4

import android.util.Log
import io.reactivex.functions.Consumer

internal object CameraConnectionStopLocationError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CameraConnection.cb?.onSetCamCtrlLocationResult(CameraConnectionInterface.RESULT.ERROR_NETWORK)
        if (e.message != null) {
            Log.d("startLocation", e.message)
        } else {
            Log.d("startLocation", "error")
        }
    }
}
