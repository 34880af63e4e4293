/*
 * Tears down the session after a failed session continue call: disposes and clears
 * CameraConnection.sessionDisposable, reports ERROR_SESSION to onDisconnectCamera, calls
 * stopPeriodicTask, logs the message, and marks the connection DISCONNECT last.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

/**
 * sessionContinue呼び出しのエラー処理
 *
 */
internal object CameraConnectionSessionContinueError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CameraConnection.sessionDisposable?.dispose()
        CameraConnection.sessionDisposable = null
        CameraConnection.cb?.onDisconnectCamera(CameraConnectionInterface.RESULT.ERROR_SESSION)
        CameraConnection.stopPeriodicTask()
        e.message?.let { Log.e("sessionContinue", it) }
        CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.DISCONNECT
    }
}
