/*
 * Runnable singleton that, when run, asks CameraConnection to start monitoring.
 */
package com.renvetro.everio_sync_v4

internal object MonitorFragmentOnCameraStatusStartMonitor : Runnable {
    override fun run() {
        CameraConnection.startMonitor()
    }
}
