/*
 * Touch listener that consumes every touch event by returning true, so the view's own touch
 * handling never runs.
 */
package com.renvetro.everio_sync_v4

import android.view.MotionEvent
import android.view.View

/**
 * タッチイベントを消費するだけのリスナ
 */
internal object MonitorFragmentOnViewCreatedTouchBlocker : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return true;
    }
}
