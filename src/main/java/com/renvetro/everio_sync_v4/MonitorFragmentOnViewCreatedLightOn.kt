/*
 * Click listener that turns the camera light on through CameraConnection, ignoring the clicked
 * view.
 */
package com.renvetro.everio_sync_v4

import android.view.View

internal object MonitorFragmentOnViewCreatedLightOn : View.OnClickListener {
    override fun onClick(view: View?) {
        CameraConnection.setCamAutoCtrl(CameraConnection.CAM_AUTO_CTRL.LIGHT_ON)
    }
}
