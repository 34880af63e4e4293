/*
 * Shows the GPS settings screen for a camera connection and turns phone location sending on or off
 * through CameraConnection. The screen has three preferences: an on/off checkbox, a location
 * period, and a display mode. Flags read from the camera's hello info in onResume decide whether
 * the period and display preferences can be used. A checkbox click may first request
 * ACCESS_FINE_LOCATION, and onRequestPermissionsResult then replays the click once permission is
 * granted. Later changes to the interval or display mode are pushed to the camera with
 * changeSendLocationParam, always as the stored interval plus one.
 */
package com.renvetro.everio_sync_v4.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceChangeListener
import androidx.preference.Preference.OnPreferenceClickListener
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

import com.renvetro.everio_sync_v4.CameraConnection
import com.renvetro.everio_sync_v4.CameraConnectionInterface
import com.renvetro.everio_sync_v4.R
import com.renvetro.everio_sync_v4.TopScreenActivity
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment
import com.renvetro.everio_sync_v4.platform.location.LocationModule
import com.renvetro.everio_sync_v4.platform.preference.IgnoreSleepPreference
import com.renvetro.everio_sync_v4.platform.preference.LocationIntervalPreference
import com.renvetro.everio_sync_v4.platform.preference.LocationIntervalPreferenceFragment

/**
 * Registers itself as the click, change and interval-change listener on its own preferences, so
 * every user action on this screen comes back to one of the methods below.
 */
class GpsSettingFragment : PreferenceFragmentCompat(), CameraConnectionInterface,OnPreferenceClickListener, LocationIntervalPreference.Callback,
    OnPreferenceChangeListener {
    /**
     * Gates every location action on this screen. It stays false until onResume reads it from the
     * hello info while the camera reports CONNECTED.
     */
    private var wifiDirect = false
    private var LocationDisp = false
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val REQUEST_GRANT_PERMISSION = 100

    companion object {
        private val D = false
        private var TAG = "EVERIO GPSSettingAct"

        /**
         * Result code from a submenu. A RESULT_OK under this code is handed on to the host
         * activity.
         */
        private val REQCODE_SUBMENU = 0

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): GpsSettingFragment = GpsSettingFragment().apply { arguments = Bundle() }
    }

    /**
     * セットアップ
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        if (D) Log.d(TAG, "onCreatePreferences")
        // The XML must be inflated before the findPreference calls below, or they return null.
        addPreferencesFromResource(R.xml.gps_pref_settingtop)

        val checkBoxPreference = findPreference<CheckBoxPreference>(getText(R.string.KEY_PREF_GPS_ONOFF))
        val preference = findPreference<LocationIntervalPreference>(getText(R.string.KEY_PREF_LOC_PERIOD))
        val dispPreference = findPreference<ListPreference>(getText(R.string.KEY_PREF_GPS_DISP))

        // Starts disabled. onResume enables it only when Wi-Fi Direct is on and the checkbox is
        // checked.
        dispPreference?.apply {
            onPreferenceClickListener = this@GpsSettingFragment
            onPreferenceChangeListener = this@GpsSettingFragment
            isEnabled = false

        }

        // Same as the display preference: disabled until onResume decides.
        preference?.apply {
            isEnabled = false
            onPreferenceClickListener = this@GpsSettingFragment
        }

        // The checkbox gets only a click listener. By the time the listener runs, the preference
        // library has already toggled isChecked, so onPreferenceClick sees the new state.
        checkBoxPreference?.apply {
            onPreferenceClickListener = this@GpsSettingFragment
        }

    }

    /**
     * 画面再表示
     */
    override fun onResume() {
        if (D) Log.d(TAG, "onResume")
        super.onResume()
        val activity = activity
        if (activity != null) {
            // Registers this fragment with CameraConnection so that disconnect events reach
            // onDisconnectCamera.
            CameraConnection.setCallBack(this, activity!!)
        }
        // Reads the flags only while connected. A missing hello info or data throws. When not
        // connected, the values from the previous resume are kept.
        if (CameraConnection.CONNECT_STATUS.CONNECTED == CameraConnection.connectStatus) {

            wifiDirect = CameraConnection.helloInfo
                ?.data?.wiFiDirect ?: throw NullPointerException()
            LocationDisp = CameraConnection.helloInfo
                ?.data?.locationDisp ?: throw NullPointerException()

        }

        val preference =
                findPreference<Preference>(getString(R.string.KEY_PREF_LOC_PERIOD))
        val dispPreference = findPreference<ListPreference>(getText(R.string.KEY_PREF_GPS_DISP))
        if (preference is LocationIntervalPreference ) {
            preference.setCallback(this)
            // Example: with Wi-Fi Direct on and the checkbox checked, both dependent preferences
            // become enabled. With Wi-Fi Direct off, both stay disabled whatever the checkbox
            // says.
            if (true == wifiDirect) {
                // wifiDirectに接続しているときだけ押せる
                val checkBoxPreference = findPreference<CheckBoxPreference>(getText(R.string.KEY_PREF_GPS_ONOFF))
                    ?: throw NullPointerException()
                preference.isEnabled = checkBoxPreference.isChecked
                // Uses !!, so a layout without the display preference crashes here.
                dispPreference!!.isEnabled = checkBoxPreference.isChecked
            } else {
                preference.isEnabled = false
                dispPreference?.isEnabled = false
            }
        }
        // Passes the host activity to IgnoreSleepPreference.setKeepScreen on every resume.
        IgnoreSleepPreference.setKeepScreen(activity)

    }

    /**
     * 画面遷移
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (D) Log.d(TAG, "onActivityResult requestCode=$requestCode resultCode=$resultCode")
        super.onActivityResult(requestCode, resultCode, data)

        // Hands the submenu's OK result on so that the host activity returns it to its own caller.
        if (requestCode == REQCODE_SUBMENU && resultCode == Activity.RESULT_OK) {
            //back to topmenu
            val activity = activity
            activity?.setResult(resultCode, data)
        }

        // Request code 1 starts TopScreenActivity and finishes the current activity.
        if (requestCode == 1) {
            val intent = Intent(activity!!, TopScreenActivity::class.java)
            startActivity(intent)
            val activity = activity
            activity?.finish()
        }
    }

    override fun onPause() {
        if (D) Log.d(TAG, "onPause")
        val activity = activity
        if (activity != null) {
            // Makes the same registration as onResume, with this fragment as the callback.
            CameraConnection.setCallBack(this, activity)
        }
        super.onPause()
    }

    /**
     * PrefernceClick時のコールバック
     * @param preference
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        if (D) Log.d(TAG, "onPreferenceClick")
        val key = preference.key
        //Wifidirectと接続できている場合のみ処理できる
        if (getString(R.string.KEY_PREF_GPS_ONOFF) == key && true == wifiDirect) {
            val checkBoxPreference =
                findPreference<Preference>(getText(R.string.KEY_PREF_GPS_ONOFF)) as CheckBoxPreference
            var dispPreference = findPreference<Preference>(getText(R.string.KEY_PREF_GPS_DISP)) as ListPreference?
            val preference = findPreference<Preference>(getText(R.string.KEY_PREF_LOC_PERIOD)) as LocationIntervalPreference?
            val dispsetting = dispPreference!!.value ?: throw NullPointerException()
            // The display value is stored as a string. A non-numeric value throws
            // NumberFormatException.
            val disp = Integer.parseInt(dispsetting)
            val isChecked = checkBoxPreference.isChecked ?: throw NullPointerException()
            val locInt = preference!!.value
                ?: throw NullPointerException()
            //取り合えずHandlerはmainLooper
            val handler = Handler()
            val locationModule = LocationModule(activity, handler)
            // Runtime permission checks apply only from API 23, and only when the user is
            // switching location on.
            if (checkBoxPreference.isChecked && Build.VERSION.SDK_INT >= 23) {
                val context = context
                if (context == null || ContextCompat.checkSelfPermission(context
                    , android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Asks for permission, then sets the checkbox back to unchecked and disables
                    // the dependents. Location starts only if the request is later granted.
                    this.requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                                            REQUEST_GRANT_PERMISSION)
                    //checkBoxをfalse表記する
                    checkBoxPreference.isEnabled = true
                    checkBoxPreference.isChecked = false
                    preference.isEnabled = false
                    dispPreference.isEnabled=false
                    return false
                }
            }
            // Example: checking the box with period 9 and display "1" calls startLocation(true, 9,
            // 1, module). Unchecking it calls stopLocation.
            if (checkBoxPreference.isChecked) {
                dispPreference.isEnabled = isChecked
                CameraConnection.startLocation(isChecked, locInt.toLong(), disp, locationModule)
            } else {
                dispPreference.isEnabled = false
                CameraConnection.stopLocation()
            }
            // The period preference follows the checkbox state.
            preference.isEnabled = isChecked
        }
        return false
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Continues only when exactly one result came back and it is a grant. A denial leaves the
        // checkbox unchecked.
        if (requestCode == REQUEST_GRANT_PERMISSION && grantResults.size > 0 && grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val checkBoxPreference =
                findPreference<Preference>(getText(R.string.KEY_PREF_GPS_ONOFF)) as CheckBoxPreference?
                    ?: throw NullPointerException()
            checkBoxPreference.isEnabled = true
            checkBoxPreference.isChecked = true
            // Re-runs the click path with the box checked. Permission is now held, so
            // startLocation is reached, provided Wi-Fi Direct is still on.
            onPreferenceClick(checkBoxPreference)
        }
    }

    /**
     * カメラ切断時のコールバック
     *
     * @param result
     */
    override fun onDisconnectCamera(result: CameraConnectionInterface.RESULT) {
        // Shows a single-button alert with the string resource SS784, through the host activity's
        // fragment manager.
        val dialog = OneButtonAlertDialogFragment.newInstance(this@GpsSettingFragment, this@GpsSettingFragment.getString(R.string.SS784))
        val fragmentManager = activity?.supportFragmentManager
        fragmentManager?.let {
            dialog.show(it, "TAG")
        }
    }

    /**
     * LocationIntervalの変更
     *
     * @param interval 変更後の間隔
     */
    override fun onLocationIntervalChanged(interval: Int) {
        // Reads the current display mode, defaulting to "0", and sends the new interval plus one.
        // For example, interval 4 with display 2 sends (5, 2).
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity!!)
        var disp =
            preferences.getString(requireActivity().getString(R.string.KEY_PREF_GPS_DISP), "0")
                ?.toInt()
                ?: return
        CameraConnection.changeSendLocationParam(interval.toLong() + 1, disp)

    }


    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        val dispPreference = findPreference<Preference>(getText(R.string.KEY_PREF_GPS_DISP)) as ListPreference?
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity!!)
        // Uses the same plus-one offset as onLocationIntervalChanged: a stored interval of 0 is
        // sent as 1.
        var interval = preferences.getInt(requireActivity().getString(R.string.KEY_PREF_LOC_PERIOD), 0)
        interval++
        if (preference == dispPreference) {
            if (newValue is String) {
                CameraConnection.changeSendLocationParam(interval.toLong(), Integer.parseInt(newValue))
            }

        }
        return true
    }

    override fun onDisplayPreferenceDialog(preference: Preference?) {
        // The period preference opens its own dialog fragment. Setting this fragment as the target
        // lets the dialog reach it through getTargetFragment. Any other preference uses the
        // default dialog.
        if (preference is LocationIntervalPreference ) {
            val dialogFragment = LocationIntervalPreferenceFragment.newInstance(preference.key)
            dialogFragment.setTargetFragment(this@GpsSettingFragment, 0)
            val fragmentManager = fragmentManager
            fragmentManager?.let {
                dialogFragment.show(it, "LocationIntervalPreferenceFragment")
            }

        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }
}
