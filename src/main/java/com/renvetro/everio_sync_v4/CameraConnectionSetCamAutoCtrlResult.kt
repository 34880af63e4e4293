/*
 * Result handler for setCamAutoCtrl; it ignores the response, so neither success nor failure is
 * reported.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * setCamAutoCtrl API呼び出しのレスポンス処理
 *
 */
internal object CameraConnectionSetCamAutoCtrlResult : Consumer<Response<ResponseBody>>{
    override fun accept(response: Response<ResponseBody>) {

    }
}
