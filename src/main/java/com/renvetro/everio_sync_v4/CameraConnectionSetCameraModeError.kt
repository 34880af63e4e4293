/*
 * Error handler for setCameraMode: reports ERROR_NETWORK with no mode to onSetCamMode, then logs
 * the message when present.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

/**
 * setCameraMode API呼び出しのエラー処理
 *
 */
internal object CameraConnectionSetCameraModeError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CameraConnection.cb?.onSetCamMode(CameraConnectionInterface.RESULT.ERROR_NETWORK, null)
        e.message?.let { Log.d("setCameraMode", it) }
    }
}
