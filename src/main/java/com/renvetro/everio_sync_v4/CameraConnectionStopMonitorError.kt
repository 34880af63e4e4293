/*
 * Error handler for stopping monitoring: reports ERROR_NETWORK to the CameraConnection callback
 * and logs the exception message, or a fixed note when the message is null.
 */
package com.renvetro.everio_sync_v4

import android.util.Log
import io.reactivex.functions.Consumer

internal object CameraConnectionStopMonitorError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CameraConnection.cb?.onStopMonitor(CameraConnectionInterface.RESULT.ERROR_NETWORK)
        if (e.message != null) Log.d("StopMonitor e", e.message)
        else Log.d("StopMonitor", "e.message is null")
    }
}
