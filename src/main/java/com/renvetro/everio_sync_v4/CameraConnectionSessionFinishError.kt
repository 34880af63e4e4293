/*
 * Completes the disconnect even though the session finish call failed. It reports ERROR_NETWORK to
 * onDisconnectCamera, calls stopPeriodicTask, marks DISCONNECT and calls resetDefaultNetwork, so
 * local state ends the same as it does on success.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

/**
 * sessionFinish呼び出しのエラー処理
 *
 */
internal object CameraConnectionSessionFinishError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CameraConnection.cb?.onDisconnectCamera(CameraConnectionInterface.RESULT.ERROR_NETWORK)
        // stop timer
        CameraConnection.stopPeriodicTask()
        CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.DISCONNECT
        CameraConnection.resetDefaultNetwork()
        e.message?.let { Log.d("sessionFinish error", it) }
    }
}
