/*
 * Error handler for starting monitoring: reports ERROR_NETWORK with no body to the
 * CameraConnection callback, then logs the exception message if there is one.
 */
package com.renvetro.everio_sync_v4

import android.util.Log
import io.reactivex.functions.Consumer

internal object CameraConnectionStartMonitorError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CameraConnection.cb?.onStartedMonitor(CameraConnectionInterface.RESULT.ERROR_NETWORK, null)
        if (e.message != null) Log.d("StartMonitor e", e.message)
    }
}
