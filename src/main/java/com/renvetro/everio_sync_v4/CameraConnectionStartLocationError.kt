/*
 * Error handler for setCamCtrlLocation: reports ERROR_NETWORK to onSetCamCtrlLocationResult, then
 * logs the message or a fallback text; no connection state is changed.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

/**
 * setCamCtrlLocation API呼び出しのエラー処理
 *
 */
internal object CameraConnectionStartLocationError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CameraConnection.cb?.onSetCamCtrlLocationResult(CameraConnectionInterface.RESULT.ERROR_NETWORK)
        if(e.message != null){
            e.message?.let { Log.d("startLocation", it) }
        }else{
            Log.d("startLocation", "error")
        }
    }
}
