/*
 * Touch listener for the wide button: the wide action starts on press and ends on release or a
 * cancelled gesture, so it lasts as long as the finger is down.
 */
package com.renvetro.everio_sync_v4

import android.view.MotionEvent
import android.view.View

internal object MonitorFragmentOnViewCreatedWide : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            CameraConnection.wideStart()
        }
        // CANCEL is handled too, so the action still ends when the gesture is taken away from the
        // view.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            CameraConnection.wideEnd()
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }
}
