/*
 * Error handler for setCamAutoCtrl; it ignores the error and reports nothing.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

/**
 * setCamAutoCtrl API呼び出しのエラー処理
 *
 */
internal object CameraConnectionSetCamAutoCtrlError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
