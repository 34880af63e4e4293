/*
 * Passes each JPEG stream response body to CameraConnection.events and returns the Observable that
 * call produces, unchanged.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.Observable
import io.reactivex.functions.Function

import okhttp3.ResponseBody

object CameraConnectionGetJpegStreamEvents : Function<ResponseBody, Observable<ResponseBody>> {
    override fun apply(resp: ResponseBody): Observable<ResponseBody> {
        return CameraConnection.events(resp)
    }
}
