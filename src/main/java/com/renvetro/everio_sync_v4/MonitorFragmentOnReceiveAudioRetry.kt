/*
 * Retry for audio network errors: logs, stops the audio stream, then requests it again.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

internal object MonitorFragmentOnReceiveAudioRetry : Runnable {
    override fun run() {
        Log.d("onReceiveAudio", "NETWORK ERR retry")
        CameraConnection.stopAudio()
        CameraConnection.getAudio()
    }
}
