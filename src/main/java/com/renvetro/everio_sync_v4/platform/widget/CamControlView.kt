/*
 * Panel built on BaseRemoconView with the cam_control layout; its onInit hook binds nothing, so no
 * listeners or fields are set up here.
 */
package com.renvetro.everio_sync_v4.platform.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.renvetro.everio_sync_v4.R

class CamControlView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0

) : BaseRemoconView(context, attrs, defStyle, R.layout.cam_control) {

    override fun onInit(v : View?) {
    }


}
