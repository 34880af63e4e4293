/*
 * Logs the message of a failed cancel request; the status sent to the client stays unchanged.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

//キャンセルエラー時の処理
internal object DownloadServiceRequestHandlerHandleMessageError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.d("cancel", e.message.toString())
    }
}
