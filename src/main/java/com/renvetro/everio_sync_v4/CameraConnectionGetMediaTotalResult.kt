/*
 * Handles a media total response. When the body's result is exactly "Success", it logs the body
 * and passes it on with SUCCESS. Otherwise, including a null body, it reports ERROR_CONTENTS with
 * no data and then logs. Nothing is cached on CameraConnection.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotalResponse

import io.reactivex.functions.Consumer

import retrofit2.Response

object CameraConnectionGetMediaTotalResult: Consumer<Response<GetMediaTotalResponse>>{
    override fun accept(getMediaTotalResponseResponse: Response<GetMediaTotalResponse>) {
        if (getMediaTotalResponseResponse.body()?.result == "Success") {
            Log.d("getMediaTotal", getMediaTotalResponseResponse.body().toString())
            CameraConnection.cb?.onMediaTotal(
                CameraConnectionInterface.RESULT.SUCCESS,
                getMediaTotalResponseResponse.body()
            )
        } else {
            CameraConnection.cb?.onMediaTotal(CameraConnectionInterface.RESULT.ERROR_CONTENTS, null)
            Log.d("getMediaTotal ", "error not Success")
        }
    }
}
