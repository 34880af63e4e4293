/*
 * Runs the live camera monitor screen: the activity puts a MonitorFragment into its base container
 * and hands back presses to that fragment, then returns to TopScreenActivity once the fragment
 * agrees. It reads shared connection state from CameraConnection, such as hello info and camera
 * status, to decide footer visibility and whether the camera may be renamed, and it sends
 * recording-format changes through the same object. Click handlers wired from the layout toggle
 * overlays, open settings or the tag score board, and switch the recording format. Switching the
 * format disables the controls through setEnableButton(false), and they stay disabled until
 * setEnableButton(true) is called. Camera names are kept in default shared preferences as a fixed
 * number of slots, each holding a name, a MAC address and a UTC timestamp.
 */
package com.renvetro.everio_sync_v4

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.renvetro.everio_sync_v4.platform.widget.LightControlView
import com.renvetro.everio_sync_v4.platform.widget.MonitorFooterView
import com.renvetro.everio_sync_v4.platform.widget.MonitorRecControlView
import com.renvetro.everio_sync_v4.platform.widget.MonitorStatusView
import com.renvetro.everio_sync_v4.platform.widget.TagMarkView
import com.renvetro.everio_sync_v4.platform.widget.ZoomControlView
import com.renvetro.everio_sync_v4.settings.CameraNameAccess
import com.renvetro.everio_sync_v4.settings.SettingsActivity
import java.io.Serializable
import java.util.Calendar
import java.util.TimeZone

class MonitorActivity : AppCompatActivity() {

    /**
     * Only onClickSetting assigns this, setting it to true, and onResume reads it. Once the
     * settings screen has been opened, it stays non-null for the rest of this instance's life.
     */
    private var data: Any? = null


    /**
     * Returns false when the preference has never been stored, so the screen is allowed to sleep
     * by default.
     */
    private fun getSleepPrefsValue(context: Context ): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val sleepKey = context.getString(R.string.KEY_PREF_IGNORE_SLEEP)
        return prefs.getBoolean(sleepKey, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The connection info is saved together with a marker flag so a recreated activity can see
        // that it was torn down.
        outState.putBoolean("CLOSED",true)
        outState.putSerializable("CONNECTION", CameraConnection.getConnectInfo() as Serializable?)
    }

    private var monitor_view_status: MonitorStatusView? = null
    private var recView: MonitorRecControlView? = null
    private var zoomView: ZoomControlView? = null
    private var monitor_progress: ProgressBar? = null
    private  var monitor_footer_monitor : MonitorFooterView? = null

    private var camera_name: String? = null

    /**
     * Becomes true on every onResume after onClickSetting has run, because it mirrors whether data
     * is non-null.
     */
    private var cmos_wake_from_btn = false

    private var mMark : TagMarkView? = null
    private var wakeupButton : Button? = null



    /**
     * Activity が最初に生成された際に呼ばれる
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_monitor)

        if (D) Log.e(TAG, "onCreate")

        // The fragment is added only on a fresh start. On recreation the fragment manager restores
        // the existing fragment, and replacing it again would stack a second copy onto the back
        // stack.
        if (null == savedInstanceState) {

            // Fragment の生成
            val fragment = MonitorFragment.newInstance()

            // 生成した Fragment を配置
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.base, fragment)
                .addToBackStack("")
                .commit()
        }


    }


    /**
     * Activity が消滅する際に呼ばれる
     */
    public override fun onDestroy() {
        if (D) Log.e(TAG, "onDestroy")
        super.onDestroy()
    }


    /**
     * 初回表示時、もしくはonPause()から復帰時に呼ばれる
     */
    public override fun onResume() {
        if (D) Log.e(TAG, "onResume")

        // The keep-screen-on window flag follows the preference on every resume, so a change made
        // in settings applies when the user returns here.
        if (getSleepPrefsValue( this ) ) {
            window.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON )
        } else {
            window.clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON )
        }

        if(CameraConnection.helloInfo != null) {

            // The footer is shown only when hello data exists and does not report Wi-Fi Direct.
            // Even then, its GPS setting button stays hidden.
            if(CameraConnection.helloInfo?.data != null && CameraConnection.helloInfo?.data?.wiFiDirect != true) {
                val footer = findViewById<MonitorFooterView>(R.id.monitor_view_footer_monitor)
                footer.visibility = View.VISIBLE
                val footer_view = findViewById<MonitorFooterView>(R.id.monitor_view_footer_monitor)
                if(footer_view != null) {
                    footer_view.setVisibilityGpsSettingBtn(View.GONE)
                }

            }
        }
        // mMark is looked up here, so onClickSurface depends on onResume having run at least once
        // before it dereferences the field.
        mMark = findViewById(R.id.TagMarkView_Mark)
        if(monitor_progress != null) { monitor_progress!!.visibility = View.GONE }
        cmos_wake_from_btn = data != null

        super.onResume()

        IgnoreSleep(this).setSleep()

    }

    /**
     * 別のActivityが最前面に表示された際に呼ばれる
     */
    public override fun onPause() {
        if (D) Log.e(TAG, "onPause")
        super.onPause()
    }

    override fun onCreateDialog(id: Int): Dialog? {
        // getDialogErrorOfLocation returns null, so every id, whether mapped or not, yields no
        // dialog.
        if (D) Log.e(TAG, "onCreateDialog id:" + id)

        var dialog: Dialog? = null

        when (id) {
            DialogId.ERROR_OF_LOCATION -> dialog = getDialogErrorOfLocation()
        }
        return dialog
    }


    //---------------------------------------
// BackKeyを押したときに呼ばれる
//---------------------------------------
    override fun onBackPressed() {

        val fragment = supportFragmentManager.findFragmentById(R.id.base)
        // The result is null when the fragment in base is not a MonitorFragment. In that case the
        // back press is consumed and nothing happens.
        val isDone = (fragment as? MonitorFragment)?.onBackPressed()
        if (isDone != null && isDone) {
            // Runs only when the fragment returns true. The top screen is then started and this
            // activity finished, so back never falls through to an earlier activity.
            super.onBackPressed()

            startActivity(
                Intent(
                    applicationContext,
                    TopScreenActivity::class.java
                )
            )

            finish()
        }
    }


    fun isMonitorOn(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        return if (prefs != null) {
            // Monitoring counts as on when the key has never been written.
            prefs.getBoolean(getString(R.string.KEY_PREF_MONITORING), true)
        } else {
            false
        }

    }

    private fun register_camera_name(camera: String) {
        // A blank camera string is replaced by a default name. Colons are stripped because each
        // stored slot uses the colon as its field separator.
        val name = if (camera == "") "Everio R" else camera.replace(":", "")
        camera_name = name

        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        if (prefs != null) {
            val macAddress : String? = CameraConnection.helloInfo?.data?.macAddress
            val arrySizeString : String = getString(R.string.KEY_PREF_CAMERA_NAME_NUM)
            // The slot count comes from a string resource, so that resource must parse as an
            // integer or this line throws.
            val arrySize : Int = arrySizeString.toInt()
            val name_array = arrayOfNulls<String>(arrySize)
            for (i in 0 until arrySize) {
                val KEY = getString(R.string.KEY_PREF_CAMERA_NAME) + Integer.toString(i)
                name_array[i] = prefs.getString(KEY, "Everio R:0:0")
                // Each slot splits into name, MAC and timestamp. An unset slot takes the default
                // value, whose MAC and timestamp fields are both 0.
                val camera_name = name_array[i]?.split(":".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()

                // If a slot already belongs to the current MAC, it is rewritten in place with the
                // new name and time, and the second pass that picks a free slot is skipped.
                if( camera_name!= null && macAddress == camera_name[1]) {
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    val current = calendar.timeInMillis
                    val editor = prefs.edit()
                    editor.putString(
                        KEY,
                        name + ":" + macAddress + ":" + current
                    )
                    editor.apply()
                    return
                }
            }

            var initKey = 0
            var current = 0L
            // A free slot is chosen here. The first slot whose timestamp is 0 wins; otherwise the
            // slot with the oldest timestamp is overwritten. With three slots stamped 500, 200 and
            // 900, current starts at 500 with initKey 0, drops to 200 with initKey 1, ignores 900,
            // and slot 1 is replaced.
            for (i in 0 until arrySize) {
                name_array[i] = prefs.getString(
                    getString(R.string.KEY_PREF_CAMERA_NAME) + Integer.toString(
                        i
                    ),
                    "Everio R:0:0"
                )

                val camera_name =
                    name_array[i]?.split(":".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                        ?: return
                if (camera_name[2].toLong() == 0L) {
                    initKey = i
                    break
                } else if (i == 0) {
                    current = camera_name[2].toLong()
                } else {
                    if (current > camera_name[2].toLong()) {
                        current = camera_name[2].toLong()
                        initKey = i
                    }
                }
            }

            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            val currentTime = calendar.timeInMillis
            val key =
                getString(R.string.KEY_PREF_CAMERA_NAME) + Integer.toString(initKey)
            val editor = prefs.edit()
            editor.putString(
                key,
                name + ":" + macAddress + ":" + currentTime
            )
            editor.apply()

        }
    }

    fun onClickCameraName(v: View) {

        // 特定のカメラ機種ではカメラ名設定を行わない
        if(CameraConnection.helloInfo?.data != null && CameraConnection.helloInfo?.data?.camVer == resources.getInteger(R.integer.camera_version_C3Z)) {return}
        if(CameraConnection.helloInfo?.data != null && CameraConnection.helloInfo?.data?.camVer == resources.getInteger(R.integer.camera_version_C6B)) {return}
        if(CameraConnection.helloInfo?.data != null && CameraConnection.helloInfo?.data?.camVer == resources.getInteger(R.integer.camera_version_C7B)) {return}

        val editView = EditText(this)
        editView.setText(CameraNameAccess().getCameraName(applicationContext))
        // The name is limited to 20 characters while it is typed.
        editView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(R.string.SS189)
            .setView(editView)
            .setPositiveButton(R.string.SS194) { dialog, which ->
                val results = editView.text.toString()

                // The name is stored through CameraNameAccess and then read back, so the status
                // view shows what was actually saved.
                CameraNameAccess().setCameraName(results,applicationContext)
                val camera_name = findViewById<TextView>(R.id.monitor_status_view_camera_name)
                camera_name.text = CameraNameAccess().getCameraName(applicationContext)
            }
            .setNegativeButton(R.string.SS17) { dialog, which -> }
            .show()
    }

    fun setcamera_name(camera: String) {
        // Overwrites the in-memory name only. Unlike register_camera_name, it writes nothing to
        // preferences.
        camera_name = camera
    }

    /**
     * 設定画面を開く
     * @param v
     */
    fun onClickSetting(v: View) {
        // Marks that settings were opened, which onResume turns into cmos_wake_from_btn when the
        // user comes back.
        data = true
        startActivity(Intent(applicationContext, SettingsActivity::class.java))
    }

    /**
     * クリックイベント（録画ボタン）
     * @param v
     */
    fun onClickRecchange(v: View) {
        val curcammode  = CameraConnection.cameraStatus?.data?.camMode

        // A camera in Monitor mode is switched to MP4. Any other mode, including a missing status,
        // requests AVCHD.
        if (curcammode == "Monitor") {
            CameraConnection.setCamRecMode(CameraConnection.REC_MODE.MP4)
        } else {
            CameraConnection.setCamRecMode(CameraConnection.REC_MODE.AVCHD)
        }

        //　カメラモードをpre_camModeとして保存しておきます。
        setEnableButton(false)
        // The mode from before the switch goes into the shared companion field, which is readable
        // from outside this class.
        preCamMode = curcammode
   }

    /**
     * クリックイベント（ＴＭＴプレビューまたは解除）
     * @param view
     */
    fun onClickSurface(view: View) {
        // タグマークが表示されている場合
        if (mMark!!.visibility == View.VISIBLE) {

            var  view_st : Int? = monitor_view_status?.visibility
            var  view_st2 : Int = View.GONE
            // The status view is toggled, and the footer follows its new state. When the status
            // view is null, view_st is null, so the footer is made visible.
            if (view_st != View.VISIBLE) {
                view_st2 = View.VISIBLE
            }
            monitor_view_status?.visibility = view_st2

            if(findViewById<MonitorFooterView>(R.id.monitor_view_footer_monitor) != null) {
                val footer_view = findViewById<MonitorFooterView>(R.id.monitor_view_footer_monitor)
                footer_view.visibility = view_st2
            }

        } else {
            // This toggles the shared value between View.VISIBLE (0) and View.GONE (8). The value
            // lives in the companion, so it carries across instances of this activity.
            if(now_visible==0) {
                now_visible = View.GONE
            } else {
                now_visible = View.VISIBLE
            }

        }

    }

    /**
     * リアルタイム映像のモニタ開始(ビデオ強制モニタ用)
     * @param view
     */
    fun onClickMonitorStart(view: View) {
        // Asks CameraConnection to start the monitor stream directly, without going through the
        // fragment.
        CameraConnection.startMonitor()
    }

    companion object {
        /**
         * Logging is compiled out while this is false.
         */
        private val D = false
        private var TAG = "EVERIO MonitorActivity"
        private var now_visible : Int = 0

        var preCamMode : String? = null
        /**
         * Records the last state passed to setEnableButton. It is kept even when wakeupButton is
         * null.
         */
        private var wakeupButtonFlag = false
        var currentCamMode: String = ""
    }

    /**
     * call setEnabled of each widget
     *
     * @param enabled true or false
     */
    public fun setEnableButton(enabled : Boolean) {
        if(findViewById<FrameLayout>(R.id.Monitor_progressBar) != null) {
            // Disabling shows the progress overlay and enabling hides it, so the overlay signals
            // that the controls are locked.
            if (enabled == false) {
                val progress_bar = findViewById<FrameLayout>(R.id.Monitor_progressBar)
                progress_bar.visibility = View.VISIBLE
            }else{
                val progress_bar = findViewById<FrameLayout>(R.id.Monitor_progressBar)
                progress_bar.visibility = View.GONE
            }
        }

        // Each widget is touched only if it exists, so layouts that lack some of these views still
        // work.
        if (monitor_view_status != null) {
            monitor_view_status!!.isEnabled = enabled
        }
        if (recView != null) {
            recView!!.isEnabled = enabled
        }
        if (zoomView != null) {
            zoomView!!.isEnabled = enabled
        }

        if(findViewById<LightControlView>(R.id.monitor_light_control) != null) {
            val light_control = findViewById<LightControlView>(R.id.monitor_light_control)
            light_control.isEnabled = enabled
        }

        if(findViewById<MonitorFooterView>(R.id.monitor_view_footer_monitor) != null) {
            val footer_view = findViewById<MonitorFooterView>(R.id.monitor_view_footer_monitor)
            footer_view.isEnabled = enabled
        }

        if (wakeupButton!= null) {
            wakeupButton?.isEnabled = enabled
        }
        wakeupButtonFlag = enabled

    }
    fun onClickGamescore(view: View) {
        startActivity(Intent(this, TagScoreBoardActivity::class.java))
        // A custom enter/exit animation pair is applied to the transition to the score board.
        overridePendingTransition(R.anim.slide_in_left, R.anim.zoom_out)
    }

    fun get_footer_view():MonitorFooterView? {
        // Returns the field as it is currently held and does not look the view up.
        return monitor_footer_monitor
    }

    private interface DialogId {
        companion object {
            /**
             * This is the only id handled by onCreateDialog.
             */
            val ERROR_OF_LOCATION = 0
        }
    }

    /**
     * ロケーションエラーダイアログ
     * @return 常にnull
     */
    private fun getDialogErrorOfLocation()  :Dialog?{
        // Always returns null, so the location error id produces no dialog.
        return null
    }

}
