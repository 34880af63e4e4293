/*
 * Snapshot button listener: every click takes a snapshot, and a toast is shown unless one is
 * already up. The fragment's toastFlag gates the toast for two seconds.
 */
package com.renvetro.everio_sync_v4

import android.os.Handler
import android.view.View
import android.widget.Toast

/**
 * クライアントがスナップショットボタンを押下した際に呼び出されるリスナ
 */
internal class MonitorFragmentOnViewCreatedSnapshot(val fragment: MonitorFragment, val toast: Toast) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Clicks inside the 2-second window skip the toast but still reach snapShot below.
        if(!fragment.toastFlag) {
            fragment.toastFlag = true
            toast.show()
            // 2秒後にトーストを消してフラグを戻す
            Handler().postDelayed({
                toast.cancel()
                fragment.toastFlag = false
            }, 2000)
        }
        // Runs on every click, whether or not the toast was shown.
        CameraConnection.snapShot()
    }
}
