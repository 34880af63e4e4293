/*
 * Handles a session continue response by its HTTP code alone. A 200 does nothing. Any other code,
 * say 401, runs the same teardown as CameraConnectionSessionContinueError, ending with DISCONNECT,
 * and logs "ng" followed by the code.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

import retrofit2.Response

/**
 * sessionContinue呼び出しのレスポンス処理
 *
 */
internal object CameraConnectionSessionContinueResult : Consumer<Response<Void>>{
    override fun accept(response: Response<Void>) {
        if (response.code() != 200) {
            CameraConnection.sessionDisposable?.dispose()
            CameraConnection.sessionDisposable = null
            CameraConnection.cb?.onDisconnectCamera(CameraConnectionInterface.RESULT.ERROR_SESSION)
            CameraConnection.stopPeriodicTask()
            CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.DISCONNECT
            Log.d("continue", "ng" + response.code().toString())
        }
    }
}
