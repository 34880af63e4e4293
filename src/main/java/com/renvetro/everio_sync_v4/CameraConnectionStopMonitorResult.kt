/*
 * Reports the stop-monitoring reply to the CameraConnection callback. Only a body result of
 * "Success" gives SUCCESS; a null body or any other result gives ERROR_CONTENTS, whatever the HTTP
 * status.
 */
package com.renvetro.everio_sync_v4

import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon
import io.reactivex.functions.Consumer
import retrofit2.Response

internal object CameraConnectionStopMonitorResult : Consumer<Response<ResponseCommon>> {
    override fun accept(it: Response<ResponseCommon>) {
        if (it.body()?.result == "Success") {
                CameraConnection.cb?.onStopMonitor(CameraConnectionInterface.RESULT.SUCCESS)
        } else {
            CameraConnection.cb?.onStopMonitor(CameraConnectionInterface.RESULT.ERROR_CONTENTS)
        }
    }
}
