/*
 * Builds the camera status request for each Long it receives, ignoring that value and sending the
 * current CameraConnection.cookie together with the CameraStatus data given at construction.
 */
package com.renvetro.everio_sync_v4

import com.renvetro.everio_sync_v4.middle.webapi.CameraStatus
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus

import io.reactivex.Flowable
import io.reactivex.functions.Function

import retrofit2.Response

class CameraConnectionGetCameraStatusRequest(private val cameraApi: CameraServerAPI, private val data: CameraStatus) : Function<Long, Flowable<Response<ResponseStatus>>> {
    override fun apply(it: Long): Flowable<Response<ResponseStatus>> {
        return cameraApi.getCamStatus(CameraConnection.cookie,data)
    }
}
