/*
 * Shows the settings screen from a preference XML and, on each resume, enables, disables or
 * removes entries based on the camera state held by CameraConnection. onResume first registers
 * this fragment as the CameraConnectionInterface callback, then reads the connection status and
 * the camera's hello info to decide each entry's state. onDisconnectCamera answers a disconnect
 * with a one-button alert. Taps on the custom preference types are routed in
 * onDisplayPreferenceDialog, either to a separate activity or to a dialog fragment targeted back
 * at this fragment. A result with request code 1 sends the user to the top screen and finishes the
 * host activity.
 */
package com.renvetro.everio_sync_v4.settings

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.renvetro.everio_sync_v4.CameraConnection
import com.renvetro.everio_sync_v4.CameraConnectionInterface
import com.renvetro.everio_sync_v4.DdnsLoginSettingActivity
import com.renvetro.everio_sync_v4.HelpIndexActivity
import com.renvetro.everio_sync_v4.QrcodeTopActivity
import com.renvetro.everio_sync_v4.R
import com.renvetro.everio_sync_v4.TopScreenActivity
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment
import com.renvetro.everio_sync_v4.platform.preference.DdnsLoginPreference
import com.renvetro.everio_sync_v4.platform.preference.EulaPreference
import com.renvetro.everio_sync_v4.platform.preference.EulaPreferenceFragment
import com.renvetro.everio_sync_v4.platform.preference.GpsPreference
import com.renvetro.everio_sync_v4.platform.preference.HelpPreference
import com.renvetro.everio_sync_v4.platform.preference.InputPortPreference
import com.renvetro.everio_sync_v4.platform.preference.InputPortPreferenceFragment
import com.renvetro.everio_sync_v4.platform.preference.InputUrlPreference
import com.renvetro.everio_sync_v4.platform.preference.InputUrlPreferenceFragment
import com.renvetro.everio_sync_v4.platform.preference.InputUserPasswordPreference
import com.renvetro.everio_sync_v4.platform.preference.InputUserPasswordPreferenceFragment
import com.renvetro.everio_sync_v4.platform.preference.LicensePreference
import com.renvetro.everio_sync_v4.platform.preference.MarkingPreference
import com.renvetro.everio_sync_v4.platform.preference.QrCodePreference
import com.renvetro.everio_sync_v4.platform.preference.ScoringPreference

class SettingFragment : PreferenceFragmentCompat(), CameraConnectionInterface {

    companion object {
        /**
         * Each instance gets an empty arguments bundle, so arguments is never null.
         */
        fun newInstance() = SettingFragment().apply {
            arguments = Bundle()
        }
        private var TAG = "EVERIO SettingsActivity"
        /**
         * While this stays false, the Log.d calls in onResume and onPause are skipped.
         */
        private const val D = false
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings)
        // The marking list's entries are filled at runtime by MarkingPreference; if the key is
        // missing from the XML, the lookup returns null and setup is skipped.
        val listPreference = findPreference<ListPreference>(getString(R.string.KEY_PREF_MARKING))
        listPreference?.let {
            MarkingPreference.setupListEntries(context, it)
        }
    }

    override fun onResume() {
        if (D) Log.d(TAG, "onResume")
        activity?.let {
            CameraConnection.setCallBack(this, it)
        }

        // Both flags stay false unless connected, so with no camera the GPS entry is disabled and
        // the mark category is removed.
        var isWifiDirect = false
        var isTeamNote = false
        if (CameraConnection.connectStatus == CameraConnection.CONNECT_STATUS.CONNECTED) {
            // The !! assumes helloInfo is always set while the status is CONNECTED; if it were
            // null here, this would throw.
            isWifiDirect = CameraConnection.helloInfo!!.data.wiFiDirect
            // True only when the camera version equals the C3Z integer resource.
            isTeamNote = (CameraConnection.helloInfo!!.data.camVer == resources.getInteger(R.integer.camera_version_C3Z))
        }

        findPreference<Preference>(getString(R.string.KEY_PREF_MONITORING))?.let {
            it.isEnabled = true
        }

        findPreference<Preference>(getString(R.string.KEY_PREF_URL))?.let {
            it.isEnabled = true
        }

        findPreference<Preference>(getString(R.string.KEY_PREF_HTTP_AUTH))?.let {
            it.isEnabled = true
        }

        findPreference<Preference>(getString(R.string.KEY_PREF_GPS_SETTING))?.let {
            // Enabled only for a Wi-Fi Direct connection; an entry under this key that is not a
            // GpsPreference is left as it is.
            if (it is GpsPreference) {
                it.isEnabled = isWifiDirect
            }
        }

        findPreference<Preference>(getString(R.string.KEY_PREF_CATEGORY_MARK))?.let {
            if (isTeamNote) {
                it.isEnabled = true
            } else {
                // Once removed, later resumes find nothing under this key, so the category stays
                // gone even if a matching camera connects afterwards, until the preferences are
                // inflated again.
                preferenceScreen.removePreference(it)
            }
        }

        findPreference<Preference>(getString(R.string.KEY_PREF_TRANS_RESO))?.let {
            it.isEnabled = true
        }

        findPreference<Preference>(getString(R.string.KEY_PREF_SCORING))?.let {
            it.isEnabled = true
            // Unlike the flags above, this check reads helloInfo whenever it is non-null, whatever
            // the connection status. For example, a camera reporting version 104 or 120 turns
            // scoring off after it was just enabled.
            CameraConnection.helloInfo?.data?.let { data ->
                if (data.camVer == resources.getInteger(R.integer.teamnote_camera_version_104)) {
                    it.isEnabled = false
                } else if (data.camVer == resources.getInteger(R.integer.teamnote_camera_version_120)) {
                    it.isEnabled = false
                }
            }
        }

        findPreference<Preference>(getString(R.string.KEY_PREF_QR_SETTING))?.let {
            it.isEnabled = true
            // Only version 104 disables the QR entry; version 120 leaves it enabled.
            CameraConnection.helloInfo?.data?.let {data->
                if (data.camVer == resources.getInteger(R.integer.teamnote_camera_version_104)) {
                    it.isEnabled = false
                }
            }
        }
        // The superclass resume runs last, after every entry's state has been set.
        super.onResume()
    }

    override fun onPause() {
        if (D) Log.d(TAG, "onPause")
        super.onPause()
    }

    /**
     * Each custom type opens its own screen instead of the library's default dialog; matching is
     * by type, so the order of the branches matters only if one class extends another.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        when (preference) {
            is GpsPreference -> {

                val intent = Intent(context, GpsSettingTopActivity::class.java)
                startActivity(intent)

            }
            is ScoringPreference -> {

                val intent = Intent(context, TagSettingTopActivity::class.java)
                startActivity(intent)

            }
            is InputUrlPreference -> {
                val f = InputUrlPreferenceFragment.newInstance(preference.key)
                // The target fragment lets the dialog report back to this fragment. The dialog is
                // shown only while fragmentManager is non-null, so it is silently skipped
                // otherwise.
                f.setTargetFragment(this, 0)
                fragmentManager?.let {
                    f.show(it, "InputUrlPreferenceFragment")
                }
            }
            is DdnsLoginPreference -> {
                val intent = Intent(context, DdnsLoginSettingActivity::class.java)
                startActivity(intent)
            }
            is InputPortPreference -> {
                val f = InputPortPreferenceFragment.newInstance(preference.key)
                f.setTargetFragment(this, 0)
                fragmentManager?.let {
                    f.show(it, "InputPortPreference")
                }
            }
            is InputUserPasswordPreference -> {
                val f = InputUserPasswordPreferenceFragment.newInstance(preference.key)
                f.setTargetFragment(this, 0)
                fragmentManager?.let {
                    f.show(it, "InputUserPasswordPreferenceFragment")
                }
            }
            is QrCodePreference -> {
                val intent = Intent(context, QrcodeTopActivity::class.java)
                startActivity(intent)
            }
            is EulaPreference -> {
                val f = EulaPreferenceFragment.newInstance(preference.key)
                f.setTargetFragment(this, 0)
                fragmentManager?.let {
                    f.show(it, "EulaPreferenceFragment")
                }
            }
            is LicensePreference ->{
                val intent = Intent(context, LicenseActivity::class.java)
                startActivity(intent)
            }
            is HelpPreference ->{
                val intent = Intent(context, HelpIndexActivity::class.java)
                startActivity(intent)
            }
            else -> {
                // Any other preference type gets the library's default dialog handling.
                super.onDisplayPreferenceDialog(preference)
            }
        }
    }

    /**
     * The result argument is not examined, so every disconnect shows the same message. The alert
     * is shown only while the fragment is still attached to an activity.
     */
    override fun onDisconnectCamera(result: CameraConnectionInterface.RESULT) {
        val message = getString(R.string.SS784)
        val oneButtonDialog: OneButtonAlertDialogFragment =
            OneButtonAlertDialogFragment.newInstance(this, message)
        activity?.let {
            oneButtonDialog.show(it.supportFragmentManager, "TAG")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request code is checked; resultCode and data are ignored, so any result for
        // code 1, including a cancel, leaves the settings screen.
        if (requestCode == 1) {
            // Go back to the top screen and close this activity
            startActivity(Intent(activity, TopScreenActivity::class.java))
            activity?.finish()
        }
    }
}
