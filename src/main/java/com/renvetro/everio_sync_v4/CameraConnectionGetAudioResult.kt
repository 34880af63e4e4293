/*
 * Success handler for the audio subscription; it takes the body and does nothing.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

object CameraConnectionGetAudioResult : Consumer<ResponseBody> {
    override fun accept(body: ResponseBody) {
    }
}
