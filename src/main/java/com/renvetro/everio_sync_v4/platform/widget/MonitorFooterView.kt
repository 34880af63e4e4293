/*
 * Wires up the monitor footer's GPS and mark buttons once onInit receives the inflated layout.
 * Callers can then enable the buttons, show or hide the GPS setting frame, and switch the mark
 * button between its mark and monitor looks. The fields stay null until onInit runs, so earlier
 * calls mostly do nothing.
 */
package com.renvetro.everio_sync_v4.platform.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.renvetro.everio_sync_v4.CameraConnection
import com.renvetro.everio_sync_v4.R

class MonitorFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseRemoconView(context, attrs, defStyle, R.layout.monitor_footer) {

    private var markButton: ImageButton? = null
    private var gpsButton: ImageButton? = null
    private var scoreButton: ImageButton? = null
    private var markButtonImg : ImageView? = null

    private var gpsPict: FrameLayout? = null
    private var scorePict: FrameLayout? = null


    override fun onInit(v :  View?) {
        v?.let {
            // The GPS and mark lookups use hard casts, so a missing id or a different view type
            // throws here; the lookups that use as? just leave null.
            gpsButton = v.findViewById<View>(R.id.monitor_footer_ibtn_gps) as ImageButton
            markButton = v.findViewById<View>(R.id.monitor_footer_ibtn_mark) as ImageButton
            markButtonImg = v.findViewById<View>(R.id.monitor_footer_ibtn_img) as? ImageView
            // These two frames are searched from this view, not from v.
            gpsPict = findViewById<View>(R.id.monitor_footer_ibtn_gps_set) as? FrameLayout
            scorePict = findViewById<View>(R.id.monitor_footer_ibtn_score_set) as? FrameLayout


            gpsButton?.let { btn ->
                btn.tag = context.getString(R.string.gps_tag)
                // The GPS button carries its tag string and reports clicks to this view as
                // listener.
                btn.setOnClickListener(this)
            }

            (findViewById<View>(R.id.monitor_footer_ibtn_mark) as ImageButton).setOnClickListener {
                CameraConnection.putMarker(CameraConnection.getTID_CHECK())
            }

            scoreButton?.let { btn ->
                btn.tag = context.getString(R.string.score_tag)
                btn.setOnClickListener(this)
            }

        }
    }

    /**
     * Only the mark and GPS buttons are toggled; before onInit both are null and nothing changes.
     */
    override fun setEnabled(bool: Boolean) {
        markButton?.setEnabled(bool)
        gpsButton?.setEnabled(bool)
    }

    fun setVisibilityGpsSettingBtn(visibility: Int) {
        // Expects a View visibility constant such as View.GONE.
        gpsPict?.setVisibility(visibility)
    }

    fun setMarkIcon(bool: Boolean) {
       var icon : Drawable?
       var bg  : Drawable?

        if (markButton != null) {
            val res = getResources()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // true picks the mark icon, mark background and mark_tag; false picks the monitor
                // icon, background and mark_monitor tag.
                if (bool) {
                    icon = context.getDrawable(R.drawable.icon_mode_mark_l)
                    bg = context.getDrawable(R.drawable.btn_base_mode_monitor_mark_l)
                    markButton?.tag = context.getString(R.string.mark_tag)
                }else {
                    icon = context.getDrawable(R.drawable.icon_monitor)
                    bg =  context.getDrawable(R.drawable.btn_base_monitor_l)
                    markButton?.tag = context.getString(R.string.mark_monitor)
                }
            } else {
                if (bool) {
                    icon = ResourcesCompat.getDrawable(res, R.drawable.icon_mode_mark_l, null)
                   bg =  ResourcesCompat.getDrawable(res, R.drawable.btn_base_mode_monitor_mark_l, null)
                    markButton?.tag = context.getString(R.string.mark_tag)
                }else {
                    icon = ResourcesCompat.getDrawable(res, R.drawable.icon_monitor, null)
                    bg =  ResourcesCompat.getDrawable(res, R.drawable.btn_base_monitor_l, null)
                    markButton?.tag = context.getString(R.string.mark_monitor)
                }
            }

            markButton?.setImageDrawable(bg)
            // The background goes on the button and the icon on the separate image view;
            // markButtonImg must have been found in onInit, because !! throws otherwise.
            markButtonImg!!.setImageDrawable(icon)
        }
    }
}
