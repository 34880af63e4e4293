/*
 * Hands an already-received HTTP response body to each RxJava subscriber as a single item.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.io.IOException

import okhttp3.ResponseBody

class CameraConnectionEventsSource(private val source: ResponseBody) :
    ObservableOnSubscribe<ResponseBody> {

    override fun subscribe(e: ObservableEmitter<ResponseBody>) {
        try {
            e.onNext(source)
        } catch (e1: IOException) {
            e1.printStackTrace()
            // After logging, the IOException reaches subscribers as onError instead of a body.
            e.onError(e1)
        }
    }
}
