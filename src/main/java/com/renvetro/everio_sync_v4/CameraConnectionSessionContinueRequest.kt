/*
 * Builds one session continue request for each Long it receives, ignoring the value and reading
 * CameraConnection.cookie and sessionPath afresh each time.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.Flowable
import io.reactivex.functions.Function

import retrofit2.Response

class CameraConnectionSessionContinueRequest(private val cameraApi: CameraServerAPI): Function<Long, Flowable<Response<Void>>> {
    override fun apply(aLong: Long): Flowable<Response<Void>> {
        return cameraApi.sessionContinue(
            CameraConnection.cookie,
            CameraConnection.sessionPath
        )
    }

}
