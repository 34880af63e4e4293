/*
 * Reports the outcome of setCameraMode. When the body's result is exactly "Success", it logs the
 * body and reports SUCCESS with the ctrlStr given at construction, which echoes the requested mode
 * back. Otherwise, including a null body, it reports ERROR_CONTENTS with no mode.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon

import io.reactivex.functions.Consumer

import retrofit2.Response

/**
 * setCameraMode API呼び出しのレスポンス処理
 *
 * @property ctrlStr 設定に使用されたcontrolMode
 */
internal class CameraConnectionSetCameraModeResult(private val ctrlStr: String): Consumer<Response<ResponseCommon>>{
    override fun accept(response: Response<ResponseCommon>) {
        if (response.body()?.result == "Success") {
            Log.d("setCameraMode", "${response.body()}")
            CameraConnection.cb?.onSetCamMode(CameraConnectionInterface.RESULT.SUCCESS, ctrlStr)
        }else{
            CameraConnection.cb?.onSetCamMode(CameraConnectionInterface.RESULT.ERROR_CONTENTS, null)
        }
    }
}
