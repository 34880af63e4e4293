/*
 * Handles a media info response. A body whose result is exactly "Success" is passed on with
 * SUCCESS. Any other body, or a null body, is logged and reported as ERROR_CONTENTS with no data,
 * and nothing is cached.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoResponse

import io.reactivex.functions.Consumer

import retrofit2.Response

object CameraConnectionGetMediaInfoResult : Consumer<Response<GetMediaInfoResponse>> {
    override fun accept(getMediaInfoResponseResponse: Response<GetMediaInfoResponse>) {
        if (getMediaInfoResponseResponse.body()?.result == "Success") {
            CameraConnection.cb?.onGetMediaInfo(
                CameraConnectionInterface.RESULT.SUCCESS,
                getMediaInfoResponseResponse.body()
            )
        } else {
            Log.d("getMediaInfo", getMediaInfoResponseResponse.body()?.toString())
            CameraConnection.cb?.onGetMediaInfo(CameraConnectionInterface.RESULT.ERROR_CONTENTS, null)
        }
    }
}
