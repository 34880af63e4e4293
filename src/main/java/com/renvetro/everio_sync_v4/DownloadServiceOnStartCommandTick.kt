/*
 * Receives the ticks of the timer started in onStartCommand and ignores every one.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

internal object DownloadServiceOnStartCommandTick : Consumer<Long> {
    override fun accept(tick: Long) {
        //タイマーの通知では何もしない
    }
}
