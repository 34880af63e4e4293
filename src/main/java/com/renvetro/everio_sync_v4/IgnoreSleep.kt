/*
 * Keeps an activity's screen on or lets it sleep, based on a stored preference. setSleep reads
 * that preference and sets or clears the keep-screen-on flag on the activity's window.
 */
package com.renvetro.everio_sync_v4

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import android.view.WindowManager

class IgnoreSleep(cont: Context) {

    private var context:Context? = null
    private val TAG = "IgnoreSleep"
    private var debug:Boolean = false

    init {
        this.context = cont
    }

    private fun getPrefsValue(context: Context):Boolean {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val keyName = context.getString(R.string.KEY_PREF_IGNORE_SLEEP)
        // If the preference was never saved, it counts as true, so the screen stays on by default.
        return pref.getBoolean(keyName, true)
    }

    // スリープ制御
    fun setSleep() {
        // Other contexts have no window, so the call does nothing for them.
        if (context is Activity) {
            val window = (context as Activity).window
            val sleep = getPrefsValue(context!!)
            if (sleep == true) {
                if (debug) { Log.e(TAG, "setKeepScreen ON") }
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                if (debug) { Log.e(TAG, "setKeepScreen OFF") }
                // Clearing the flag undoes an earlier call, so calling again after the preference
                // changes applies the new choice.
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

}
