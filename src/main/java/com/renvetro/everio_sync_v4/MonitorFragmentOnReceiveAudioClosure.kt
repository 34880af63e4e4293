package com.renvetro.everio_sync_v4

import android.util.Log

internal object MonitorFragmentOnReceiveAudioClosure : Runnable {
    override fun run() {
        Log.d("onReceiveAudio", "NETWORK ERR retry")
        CameraConnection.stopAudio()
        CameraConnection.getAudio()
    }
}
