/*
 * Reports the start-monitoring reply to the CameraConnection callback, passing the body along in
 * both cases: SUCCESS when its result is "Success", otherwise ERROR_CONTENTS.
 */
package com.renvetro.everio_sync_v4

import android.util.Log
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon
import io.reactivex.functions.Consumer
import retrofit2.Response

internal object CameraConnectionStartMonitorResult : Consumer<Response<ResponseCommon>> {
    override fun accept(it: Response<ResponseCommon>) {
        // The HTTP status is not checked; a null body never equals "Success", so it lands in the
        // error branch.
        if (it.body()?.result == "Success") {
            CameraConnection.cb?.onStartedMonitor(CameraConnectionInterface.RESULT.SUCCESS, it.body())
        }
        else {
            // A null body logs as the text "null".
            Log.d("startMonitor", "${it.body().toString()}")
            CameraConnection.cb?.onStartedMonitor(CameraConnectionInterface.RESULT.ERROR_CONTENTS, it.body())
        }
    }
}
