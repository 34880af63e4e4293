package com.renvetro.everio_sync_v4

internal object MonitorFragmentOnCameraStatusClosure1x1 : Runnable {
    override fun run() {
        CameraConnection.startMonitor()
    }
}
