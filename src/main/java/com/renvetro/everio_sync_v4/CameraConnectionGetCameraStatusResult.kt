/*
 * Handles a camera status response. Only a body whose result is exactly "Success" is cached in
 * CameraConnection.cameraStatus and reported with SUCCESS. Any other body, or a null body, is
 * logged and reported as ERROR_CONTENTS with no status, and the cached value is left unchanged.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus

import io.reactivex.functions.Consumer

import retrofit2.Response

object CameraConnectionGetCameraStatusResult : Consumer<Response<ResponseStatus>> {
    override fun accept(response: Response<ResponseStatus>) {
        if(CameraConnection.D)Log.d("getCameraStatus","SUCCESS")
        if (response.body()?.result == "Success") {
            CameraConnection.cameraStatus = response.body()
            CameraConnection.cb?.onCameraStatus(CameraConnectionInterface.RESULT.SUCCESS,response.body())
        }else{
            if(CameraConnection.D)Log.d("getCameraStatus","ERROR_CONTENTS")
            Log.d("getCameraStatus","ERROR_CONTENTS:"+response.body())
            CameraConnection.cb?.onCameraStatus(CameraConnectionInterface.RESULT.ERROR_CONTENTS,null)
        }
    }
}
