/*
 * Builds the tag settings menu from a preference XML resource and routes clicks on its general
 * board, tennis board and help entries to their own activities, launched for a result through the
 * host activity. A result with request code 1 sends the user back to the top screen. The wallpaper
 * entry opens a custom dialog fragment instead of the default preference dialog. While resumed,
 * the fragment is registered as the camera connection callback, so a camera disconnect shows a
 * one-button alert.
 */
package com.renvetro.everio_sync_v4.settings

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import com.renvetro.everio_sync_v4.CameraConnection
import com.renvetro.everio_sync_v4.CameraConnectionInterface
import com.renvetro.everio_sync_v4.HelpScoreActivity
import com.renvetro.everio_sync_v4.R
import com.renvetro.everio_sync_v4.TopScreenActivity
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment
import com.renvetro.everio_sync_v4.platform.preference.TagWallpaperPreferenceFragment

class TagSettingTopFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener, CameraConnectionInterface {

    companion object {
        private const val D = false
        private const val REQCODE_SUBMENU = 0

        /**
         * Attaches an empty Bundle so that arguments is non-null from the start.
         */
        fun newInstance(): TagSettingTopFragment {
            val fragment = TagSettingTopFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        private var TAG: String = TagSettingTopFragment::class.java.simpleName
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.tag_pref_settingtop)

        // If a key is missing from the XML, the lookup gives null, no listener is attached and
        // clicks on that entry fall back to default handling.
        val generalBoard = findPreference(getText(R.string.KEY_PREF_TAG_GENERAL_BOARD)) as PreferenceScreen?
        val tennisBoard = findPreference(getText(R.string.KEY_PREF_TAG_TENNIS_BOARD)) as PreferenceScreen?
        val help = findPreference(getText(R.string.KEY_PREF_TAG_HELP)) as PreferenceScreen?
        generalBoard?.onPreferenceClickListener = this
        tennisBoard?.onPreferenceClickListener = this
        help?.onPreferenceClickListener = this
    }

    override fun onResume() {
        if (D) Log.d(TAG, "onResume")

        // Registration happens on every resume, and only while attached to an activity.
        activity?.let {
            CameraConnection.setCallBack(this, it)
        }
        super.onResume()
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        if (D) Log.d(TAG, "onPreferenceClick")

        val key = preference!!.key

        // Keys not listed here give a null intent, so the method returns false and the preference
        // framework handles the click itself.
        val intent = when (key) {
            getString(R.string.KEY_PREF_TAG_GENERAL_BOARD) -> {
                Intent(activity, TagSettingGeneralActivity::class.java).apply {
                    // Copies the host activity's intent extras into the board screen's intent,
                    // while the help intent carries none.
                    putExtras(activity!!.intent)
                }
            }
            getString(R.string.KEY_PREF_TAG_TENNIS_BOARD) -> {
                Intent(activity, TagSettingTennisActivity::class.java).apply {
                    putExtras(activity!!.intent)
                }
            }
            getString(R.string.KEY_PREF_TAG_HELP) -> {
                Intent(activity, HelpScoreActivity::class.java)
            }
            else -> null
        }

        when (intent) {
            null -> return false
            else -> {
                activity?.startActivityForResult(intent, REQCODE_SUBMENU)
                return true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 is acted on; any other code is ignored.
        when (requestCode) {
            // Go back to the top screen
            1 -> {
                startActivity(Intent(activity, TopScreenActivity::class.java))
                activity?.finish()
            }
        }
    }

    override fun onDisplayPreferenceDialog(preference: Preference?) {
        if (D) Log.d(TAG, "onDisplayPreferenceDialog")

        var f: Fragment? = null
        // For the wallpaper key, this fragment is set as the dialog's target fragment.
        when (preference!!.key) {
            getString(R.string.KEY_PREF_TAG_WALLPAPER) -> {
                f = TagWallpaperPreferenceFragment.newInstance(preference.key)
                f.setTargetFragment(this, 0)
                val manager = fragmentManager
                if (manager != null) {
                    f.show(manager, TagWallpaperPreferenceFragment::class.java.simpleName)
                }
            }
        }

        // f stays null for every other key, so the superclass shows its dialog. If fragmentManager
        // is null, f is still set, so neither dialog is shown.
        if (f == null) {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onDisconnectCamera(result: CameraConnectionInterface.RESULT) {
        // The alert is shown only when a fragment manager is available.
        val dialog = OneButtonAlertDialogFragment.newInstance(this, getString(R.string.SS784))
        fragmentManager?.let { dialog.show(it, "TAG") }
    }

}
