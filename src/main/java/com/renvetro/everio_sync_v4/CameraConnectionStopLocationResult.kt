/*
 * Handles the reply to the request that turns location control off. HTTP 200 with result "Success"
 * reports SUCCESS and then calls CameraConnection.stopSendLocation. A failed result, a null body
 * or any other status reports ERROR_CONTENTS without calling it.
 */
package com.renvetro.everio_sync_v4

import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon
import io.reactivex.functions.Consumer
import retrofit2.Response

internal object CameraConnectionStopLocationResult
    : Consumer<Response<ResponseCommon>> {
        override fun accept(res: Response<ResponseCommon>) {
            if (res.code() == 200) {
                if (res.body()?.result == "Success") {
                    CameraConnection.cb?.onSetCamCtrlLocationResult(CameraConnectionInterface.RESULT.SUCCESS)
                    CameraConnection.stopSendLocation()
                }
                else {
                    CameraConnection.cb?.onSetCamCtrlLocationResult(CameraConnectionInterface.RESULT.ERROR_CONTENTS)
                }
            } else {
                CameraConnection.cb?.onSetCamCtrlLocationResult(CameraConnectionInterface.RESULT.ERROR_CONTENTS)
            }
        }
}
