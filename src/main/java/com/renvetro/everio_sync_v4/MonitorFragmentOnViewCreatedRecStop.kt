/*
 * Click listener that stops camera recording through CameraConnection.
 */
package com.renvetro.everio_sync_v4

import android.view.View

internal object MonitorFragmentOnViewCreatedRecStop : View.OnClickListener {
    override fun onClick(view: View?) {
        CameraConnection.recStop()
    }
}
