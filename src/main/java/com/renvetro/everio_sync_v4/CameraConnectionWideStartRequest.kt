/*
 * Turns every Long it receives, whose value is unused, into a fresh SetCamCtrl call. The same
 * CamCtrl data goes out each time, with CameraConnection.cookie read at call time, so the latest
 * cookie is sent.
 */
package com.renvetro.everio_sync_v4

import com.renvetro.everio_sync_v4.middle.webapi.CamCtrl
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon
import io.reactivex.Flowable
import io.reactivex.functions.Function
import retrofit2.Response

internal class CameraConnectionWideStartRequest(private val cameraApi: CameraServerAPI, private val data: CamCtrl) : Function<Long, Flowable<Response<ResponseCommon>>> {
    override fun apply(it: Long): Flowable<Response<ResponseCommon>> {
        return cameraApi.SetCamCtrl(CameraConnection.cookie, data)
    }
}
