/*
 * Error handler for putMarker; it only logs the message, when present, and reports nothing.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

object CameraConnectionPutMarkerError: Consumer<Throwable>{
    override fun accept(t: Throwable) {
        if (t.message != null) {
            Log.d("putMarker error", t.message)
        }
    }
}
