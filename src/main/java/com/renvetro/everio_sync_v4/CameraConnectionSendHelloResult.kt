/*
 * Handles the hello response that completes connecting to the camera. On HTTP 200 with a body that
 * carries data, it stores the body in CameraConnection.helloInfo, marks the connection CONNECTED,
 * reports SUCCESS, and then starts session upkeep and the camera status stream. A 200 with a null
 * body or null data reports ERROR_CONTENTS and marks DISCONNECT. Any other code reports
 * ERROR_OTHER and leaves connectStatus unchanged.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello

import io.reactivex.functions.Consumer

import retrofit2.Response

object CameraConnectionSendHelloResult: Consumer<Response<ResponseHello>> {
    override fun accept(responseHelloResponse: Response<ResponseHello>) {
        if (responseHelloResponse.code() == 200) {
            if (responseHelloResponse.body() == null) {
                Log.d("hello.body", "is null!")
                // エラーの場合はnull通知でよい
                CameraConnection.cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_CONTENTS, null)
                CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.DISCONNECT
                return
            } else if (responseHelloResponse.body()?.data == null) {
                CameraConnection.cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_CONTENTS, null)
                CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.DISCONNECT
                return
            } else {
                CameraConnection.helloInfo = responseHelloResponse.body()!!
                CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.CONNECTED
                CameraConnection.cb?.onConnectCamera(CameraConnectionInterface.RESULT.SUCCESS, CameraConnection.helloInfo)
                // Must be set before sessionContinue, because
                // CameraConnectionSessionContinueRequest reads CameraConnection.sessionPath for
                // each request.
                CameraConnection.sessionPath = responseHelloResponse.body()!!.data.sessionPath
                CameraConnection.sessionContinue()
                CameraConnection.getCameraStatusStream()
            }
        } else {
            CameraConnection.cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_OTHER, null)
        }
    }
}
