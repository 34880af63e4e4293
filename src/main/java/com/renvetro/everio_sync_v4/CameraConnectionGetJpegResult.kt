/*
 * Reads the whole response body into a byte array and reports it with SUCCESS through
 * onReceiveJpeg.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

object CameraConnectionGetJpegResult : Consumer<ResponseBody> {
    override fun accept(body: ResponseBody) {
        CameraConnection.cb?.onReceiveJpeg(CameraConnectionInterface.RESULT.SUCCESS,body.bytes())
    }
}
