/*
 * Logs the setCamRecMode response body only when its result is exactly "Success". Any other body,
 * or a null body, passes silently, and no callback is made either way.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon

import io.reactivex.functions.Consumer

import retrofit2.Response

/**
 * setCamRecMode API呼び出しのレスポンス処理
 *
 */
internal object CameraConnectionSetCamRecModeResult : Consumer<Response<ResponseCommon>>{
    override fun accept(response: Response<ResponseCommon>) {
        if (response.body()?.result == "Success") {
            Log.d("setCamRecMode", "${response.body()}")
        }
    }
}
