/*
 * Completes the disconnect after session finish without checking the response code. It reports
 * SUCCESS, calls stopPeriodicTask, marks DISCONNECT and calls resetDefaultNetwork, in that order.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

import retrofit2.Response

/**
 * sessionFinish呼び出しのレスポンス処理
 *
 */
internal object CameraConnectionSessionFinishResult : Consumer<Response<Void>>{
    override fun accept(response: Response<Void>) {
        CameraConnection.cb?.onDisconnectCamera(CameraConnectionInterface.RESULT.SUCCESS)
        CameraConnection.stopPeriodicTask()
        CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.DISCONNECT
        CameraConnection.resetDefaultNetwork()
    }
}
