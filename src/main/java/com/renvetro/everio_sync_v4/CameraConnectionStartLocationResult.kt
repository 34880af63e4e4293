/*
 * Handles the reply to the request that switches the camera's location control on or off. Only
 * HTTP 200 with a body result of "Success" reports SUCCESS to the CameraConnection callback and
 * then starts or stops location sending according to start. A failed result, a null body or any
 * other status reports ERROR_CONTENTS, and sending is neither started nor stopped.
 */
package com.renvetro.everio_sync_v4

import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon

import io.reactivex.functions.Consumer

import retrofit2.Response

/**
 * setCamCtrlLocation API呼び出しのレスポンス処理
 *
 * @property start    GPS ＯＮなら true ＯＦＦなら false
 * @property interval 位置情報更新間隔
 * @property disptype 距離更新表示用
 */
internal class CameraConnectionStartLocationResult(
        private val start: Boolean,
        private val interval: Long,
        private val disptype: Int
) : Consumer<Response<ResponseCommon>> {
    override fun accept(response: Response<ResponseCommon>) {
        if (response.code() == 200) {
            if (response.body()?.result == "Success") {
                // The callback hears SUCCESS before sending is started or stopped.
                CameraConnection.cb?.onSetCamCtrlLocationResult(CameraConnectionInterface.RESULT.SUCCESS)
                if (start) {
                    // interval and disptype are passed through unchanged from the constructor.
                    CameraConnection.sendLocation(interval, disptype)
                } else {
                    CameraConnection.stopSendLocation()
                }
            } else {
                CameraConnection.cb?.onSetCamCtrlLocationResult(CameraConnectionInterface.RESULT.ERROR_CONTENTS)
            }
        } else {
            // A non-200 status gets the same ERROR_CONTENTS as a result other than "Success".
            CameraConnection.cb?.onSetCamCtrlLocationResult(CameraConnectionInterface.RESULT.ERROR_CONTENTS)
        }
    }
}
