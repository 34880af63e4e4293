/*
 * Remembers a display name for each camera in a fixed number of preference slots, keyed by the MAC
 * address that CameraConnection.helloInfo reports. Each slot holds a string of the form
 * name:mac:epochMillis, and a slot never written reads as "Everio R:0:0". setCameraName rewrites
 * the slot holding the current MAC; otherwise it fills the first unused slot, or the slot with the
 * oldest timestamp. getCameraName scans the same slots for the current MAC and falls back to
 * "Everio R". Both methods take the slot count from the KEY_PREF_CAMERA_NAME_NUM string resource,
 * so that resource must parse as an integer.
 */
package com.renvetro.everio_sync_v4.settings

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.renvetro.everio_sync_v4.CameraConnection
import com.renvetro.everio_sync_v4.R

import java.util.Calendar
import java.util.TimeZone

class CameraNameAccess {

    /**
     * Holds the cleaned name from the latest setCameraName call and is read only when that call
     * builds the stored value.
     */
    private var camera_name : String? = null

    /**
     * An empty name is stored as "Everio R". The timestamp written is the time of the call, which
     * later eviction compares.
     */
    fun setCameraName(name: String, applicationContext: Context) {
        if(name != "")  camera_name = name.replace(":", "")   // ":" は保存形式の区切り文字
        else camera_name = "Everio R"
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        if(sharedPreferences != null) {
            val helloinfo = CameraConnection.helloInfo
            val camera_mac: String? = helloinfo?.data?.macAddress

            // Slot count read from a string resource; a non-numeric value throws
            // NumberFormatException here.
            val camera_name_num = applicationContext.getString(R.string.KEY_PREF_CAMERA_NAME_NUM).toInt()

            val camera_data : Array<String?> = arrayOfNulls(camera_name_num)

            var new_camera_save_num = 0
            //ストレージ内にサーチしたカメラが存在しているか検索
            var camera_find_flg = false
            for (i in 0..camera_name_num - 1) {

                val key = applicationContext.getString(R.string.KEY_PREF_CAMERA_NAME) + i.toString()
                // In this default, MAC "0" never equals a real MAC, and time 0 marks the slot as
                // free for the second loop.
                val result_defaultData = "Everio R:0:0"
                camera_data[i] =
                    sharedPreferences!!.getString(
                        key,
                        result_defaultData
                    )
                val camera_data_array = camera_data[i]?.split(Regex(":"))?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                if(camera_data_array != null) {
                    // A match rewrites the name and timestamp in place, so one camera keeps a
                    // single slot instead of filling several.
                    if(camera_mac == camera_data_array[1]) {    //macアドレスを比較して同一カメラが存在しているか初回判断
                        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                        val cal = calendar.getTimeInMillis()
                        //カメラ名とmacアドレスの更新
                        val preferencesEditor = sharedPreferences.edit()
                        val preferencevalue = camera_name + ":" + camera_mac + ":" + cal.toString()
                        preferencesEditor.putString(key, preferencevalue)
                        preferencesEditor.apply()
                        camera_find_flg = true
                        break
                    }
                }
            }
            if(camera_find_flg == true)  return
            //ストレージ内で一番古い設定を探す
            var camara_time : Long = 0
            // Example with stored times [1000, 300, 500]: slot 0 sets camara_time to 1000, slot 1
            // lowers it to 300 and is chosen, and slot 2 is newer so it is skipped. With [1000, 0,
            // 500], slot 1 is taken at once as unused. If slot 0 is the oldest,
            // new_camera_save_num stays 0.
            for (i in 0..camera_name_num - 1) {
                //同一のカメラが存在しない場合保存されている一番古いものを更新する
                val camera_data_array = camera_data[i]?.split(Regex(":"))?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                if(camera_data_array == null)   return
                // Time 0 means the slot was never written, so it is taken before any used slot is
                // evicted.
                if(camera_data_array[2].toLong() == 0.toLong()) {
                    new_camera_save_num = i
                    break
                }
                else if(i == 0) camara_time = camera_data_array[2].toLong()
                else if(camara_time > camera_data_array[2].toLong()) {
                    camara_time = camera_data_array[2].toLong()
                    new_camera_save_num = i
                }
            }
            //一番古い設定を更新
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            val cal = calendar.getTimeInMillis()
            //カメラ名とmacアドレスの更新
            val key = applicationContext.getString(R.string.KEY_PREF_CAMERA_NAME) + new_camera_save_num.toString()
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later getCameraName already sees the new name.
            val preferencesEditor = sharedPreferences.edit()
            val preferencevalue = camera_name + ":" + camera_mac + ":" + cal.toString()
            preferencesEditor.putString(key, preferencevalue)
            preferencesEditor.apply()
        }
    }

    //カメラ名を取得
    fun getCameraName(applicationContext: Context) : String {

        val default_name = "Everio R"
        val default_mac = "0"
        val default_time_calender = "0"

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        val default_camera_name = sharedPreferences.getString(applicationContext.getString(R.string.KEY_PREF_CAMERA_NAME) + 0.toString(),
            default_name + ":" + default_mac + ":" + default_time_calender
        )

        val camera0_name = sharedPreferences.getString(applicationContext.getString(R.string.KEY_PREF_CAMERA_NAME) + 1.toString(),
            default_name + ":" + default_mac + ":" + default_time_calender
        )

        val camera1_name = sharedPreferences.getString(applicationContext.getString(R.string.KEY_PREF_CAMERA_NAME) + 2.toString(),
            default_name + ":" + default_mac + ":" + default_time_calender
        )

        val camera2_name = sharedPreferences.getString(applicationContext.getString(R.string.KEY_PREF_CAMERA_NAME) + 3.toString(),
            default_name + ":" + default_mac + ":" + default_time_calender
        )

        if(sharedPreferences != null) {
            val helloinfo = CameraConnection.helloInfo
            val camera_mac: String? = helloinfo?.data?.macAddress
            val camera_name_num = applicationContext.getString(R.string.KEY_PREF_CAMERA_NAME_NUM).toInt()
            val camera_data : Array<String?> = arrayOfNulls(camera_name_num)
            //ストレージ内にサーチしたカメラが存在しているか検索
            for (i in 0..camera_name_num - 1) {

                // Each slot is read with the same "Everio R:0:0" default that setCameraName uses,
                // so unwritten slots never match a real MAC.
                camera_data[i] = sharedPreferences.getString(
                    applicationContext.getString(R.string.KEY_PREF_CAMERA_NAME) + i.toString(),
                    default_name + ":" + default_mac + ":" + default_time_calender
                )
                // Only the MAC field is compared; the name field is returned exactly as saved,
                // with colons already removed by setCameraName.
                val camera_data_array = camera_data[i]!!.split(":")
                if (camera_mac == camera_data_array[1]) {
                    return camera_data_array[0]
                }
            }
            // Reached when no slot holds the current MAC, including when helloInfo supplies no MAC
            // at all.
            return default_name
        }

        return default_name
    }
}
