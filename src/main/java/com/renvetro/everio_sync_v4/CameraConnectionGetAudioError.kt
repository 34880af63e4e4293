/*
 * Error handler for the audio stream subscription: reports ERROR_NETWORK with no data through
 * onReceiveAudio, logs the message or a fallback text, then disposes and clears
 * CameraConnection.audioDisposable.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

object CameraConnectionGetAudioError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CameraConnection.cb?.onReceiveAudio(CameraConnectionInterface.RESULT.ERROR_NETWORK,null)
        if(e.message != null){
            Log.d("audio",e.message)
        } else {
            Log.d("audio","socket layer error")
        }
        CameraConnection.audioDisposable?.dispose()
        CameraConnection.audioDisposable = null
    }
}
