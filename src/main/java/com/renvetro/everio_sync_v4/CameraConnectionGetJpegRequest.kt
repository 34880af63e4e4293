/*
 * Builds one JPEG request for each Long it receives, ignoring the value and sending the current
 * CameraConnection.cookie.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.Flowable
import io.reactivex.functions.Function

import okhttp3.ResponseBody

class CameraConnectionGetJpegRequest(private val cameraApi: CameraServerAPI) : Function<Long, Flowable<ResponseBody>> {
    override fun apply(it: Long): Flowable<ResponseBody> {
        return cameraApi.getJpeg(CameraConnection.cookie)
    }
}
