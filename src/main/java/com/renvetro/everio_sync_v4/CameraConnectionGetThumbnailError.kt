/*
 * Error handler for one thumbnail request. It passes back the index given at construction with
 * ERROR_NETWORK, so the caller can tell which thumbnail failed.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

class CameraConnectionGetThumbnailError(private val index: Int): Consumer<Throwable>{
    override fun accept(t: Throwable) {
        CameraConnection.cb?.onGetThumbnail(CameraConnectionInterface.RESULT.ERROR_NETWORK, index, null)
        if (t.message != null) Log.d("getThumbnail error", t.message) else Log.d("getThumbnail error", "e.message is null")
    }
}
