/*
 * Handles a failed start.php call: reports ERROR_NETWORK with no info to onConnectCamera, marks
 * the connection DISCONNECT, then logs the message or a fallback text.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

/**
 * start.phpのエラー受信処理
 *
 */
internal object CameraConnectionStartError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CameraConnection.cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_NETWORK ,null)
        CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.DISCONNECT
        if(e.message != null){
            e.message?.let { Log.d("start error", it) }
        }else{
            Log.d("start error", "e.message is null")
        }
    }
}
