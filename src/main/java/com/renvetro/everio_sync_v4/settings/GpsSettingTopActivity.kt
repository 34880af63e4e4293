/*
 * An activity with no title bar that shows the GPS settings fragment as its whole content and
 * applies IgnoreSleep on each resume.
 */
package com.renvetro.everio_sync_v4.settings

import android.os.Bundle
import android.util.Log
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.renvetro.everio_sync_v4.IgnoreSleep

class GpsSettingTopActivity : AppCompatActivity() {
    private val TAG: String = "EVERIO GpsSettingTopAct"
    private var D : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        if (D) {
            Log.d(TAG, "onCreate")
        }
        // Window features must be requested before any content is added, so this call comes ahead
        // of super.onCreate and the fragment transaction.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        super.onCreate(savedInstanceState)

        // When the activity is recreated, the fragment manager restores the fragment from saved
        // state, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = GpsSettingFragment.newInstance()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(android.R.id.content, fragment).commit()
        }
    }

    override fun onResume() {
        if (D) {
            Log.d(TAG, "onResume")
        }
        super.onResume()
        IgnoreSleep(this).setSleep()
    }
}
