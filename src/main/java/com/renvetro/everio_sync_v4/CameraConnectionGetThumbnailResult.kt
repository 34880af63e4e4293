/*
 * Handles one thumbnail response, tagged with the index given at construction. Only HTTP 200
 * counts: it reports SUCCESS with the body's bytes, which are null when there is no body. Any
 * other code, say 404, reports ERROR_CONTENTS with no data. The body's content is never checked.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

import retrofit2.Response

class CameraConnectionGetThumbnailResult(private val index: Int): Consumer<Response<ResponseBody>> {
    override fun accept(getThumbnailResponseResponse: Response<ResponseBody>) {
        val responseCode = getThumbnailResponseResponse.code()
        if (responseCode == 200) {
            if (CameraConnection.D) Log.d("getThumbnail", "SUCCESS")
            CameraConnection.cb?.onGetThumbnail(
                CameraConnectionInterface.RESULT.SUCCESS,
                index,
                getThumbnailResponseResponse.body()?.bytes()
            )
        } else {
            if (CameraConnection.D) Log.d("getThumbnail", "ERROR_CONTENTS")
            CameraConnection.cb?.onGetThumbnail(
                CameraConnectionInterface.RESULT.ERROR_CONTENTS,
                index,
                null
            )
        }
    }
}
