/*
 * Error handler for setCamRecMode; it logs the message when present and reports nothing.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

/**
 * setCamRecMode API呼び出しのエラー処理
 *
 */
internal object CameraConnectionSetCamRecModeError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.message?.let { Log.d("setCamRecMode", it) }
    }
}
