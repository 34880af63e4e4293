/*
 * Shows a LicenseFragment as the full screen content, with no title bar, and calls IgnoreSleep's
 * setSleep on every resume.
 */
package com.renvetro.everio_sync_v4.settings

import android.os.Bundle
import android.util.Log
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.renvetro.everio_sync_v4.IgnoreSleep
import com.renvetro.everio_sync_v4.R

class LicenseActivity : AppCompatActivity() {
    private val TAG: String = "EVERIO LicenseActivity"
    private var D : Boolean = false
    private var fragment: LicenseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        if (D) {
            Log.d(TAG, "onCreate")
        }
        // Window features must be requested before content is added, so this comes ahead of the
        // fragment transaction.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        super.onCreate(savedInstanceState)

        // On recreation the fragment manager restores the fragment itself, so the fragment field
        // stays null then.
        if (savedInstanceState == null) {
            fragment = LicenseFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(android.R.id.content, fragment!!).commit()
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
