/*
 * Feeds location callbacks into shared CameraConnection state. Each fix marks the location valid,
 * stores it and sets the GPS state to POSITIONED. The first fix after a reset also starts location
 * output with the stored interval and display type. Disabling stops that output and GPS retrieval,
 * then clears the stored info.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import com.renvetro.everio_sync_v4.platform.location.LocationInfo
import com.renvetro.everio_sync_v4.platform.location.LocationModule

/**
 * GPS情報のコールバック関数　クラス
 *
 */
class CameraConnectionStartGetGpsInfoListener : LocationModule.Callback {

    /** LocationModule.Callback インターフェース */
    override fun onLocationChanged(info: LocationInfo) {
        if (CameraConnection.D) {
            Log.d("startGetGpsInfo","onLocationChanged" + info)
        }
        // This must be read before locationInfo is overwritten below, or every fix would look like
        // a later one.
        val isFirst = CameraConnection.locationInfo == null
        CameraConnection.locationValid = true
        CameraConnection.locationInfo = info
        CameraConnection.gps_state = CameraConnection.GPS_STATE.POSITIONED
        if (isFirst) {
            // GPS Start時
            CameraConnection.startLocation(true, CameraConnection.mgps_interval, CameraConnection.mgps_disp_type, CameraConnection.locMod)
        }
    }

    override fun onDisableStopped() {
        // GPS Stop時
        if (CameraConnection.D) {
            Log.d("startGetGpsInfo","onDisableStopped")
        }
        CameraConnection.startLocation(false, CameraConnection.mgps_interval, CameraConnection.mgps_disp_type, CameraConnection.locMod)
        CameraConnection.stopGetGpsInfo()
        // This is cleared last, so the next fix counts as the first again and restarts location
        // output.
        CameraConnection.locationInfo = null
    }
}
