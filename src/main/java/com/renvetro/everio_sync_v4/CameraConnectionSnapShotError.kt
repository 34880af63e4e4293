/*
 * Error handler for snapshot; it ignores the error completely.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

/**
 * snapshot API呼び出しのエラー処理
 *
 */
internal object CameraConnectionSnapShotError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
