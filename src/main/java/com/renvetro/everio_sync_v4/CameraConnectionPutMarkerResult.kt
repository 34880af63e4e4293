/*
 * Checks a putMarker response by its ret field, not by its HTTP code. Only "ok" is logged as
 * success; anything else, including a null body, is logged as an error.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import com.renvetro.everio_sync_v4.middle.webapi.MarkerResponse

import io.reactivex.functions.Consumer

import retrofit2.Response

object CameraConnectionPutMarkerResult: Consumer<Response<MarkerResponse>> {
    override fun accept(putMarkerResponseResponse: Response<MarkerResponse>) {
        if (putMarkerResponseResponse.body()?.ret != "ok") {
            Log.d("marking", "error:" + putMarkerResponseResponse.body())
        } else {
            Log.d("marking", "ok")
        }
    }
}
