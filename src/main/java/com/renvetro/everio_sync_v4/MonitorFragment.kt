/*
 * Drives the live camera monitor screen hosted by MonitorActivity. It registers itself as the
 * CameraConnection callback, starts the monitor stream in onResume and stops it in onPause, and
 * passes JPEG frames and audio bytes to an MJpegViewer backed by an LPCMPlayer. Camera status
 * callbacks update the recording, battery, media, light, location and format indicators on the UI
 * thread, and move to IndexActivity when the camera reports an index mode. Button handlers show
 * and hide overlay groups differently in portrait and landscape. Many branches depend on the
 * camVer and wiFiDirect fields of CameraConnection.helloInfo, and several handlers dereference
 * them with !!.
 */
package com.renvetro.everio_sync_v4

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.renvetro.everio_sync_v4.middle.MJpegViewer
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoResponse
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotalResponse
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus
import com.renvetro.everio_sync_v4.platform.audio.LPCMPlayer
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment
import com.renvetro.everio_sync_v4.platform.location.LocationModule
import com.renvetro.everio_sync_v4.platform.widget.CamControlView
import com.renvetro.everio_sync_v4.platform.widget.FormatIconView
import com.renvetro.everio_sync_v4.platform.widget.LightControlView
import com.renvetro.everio_sync_v4.platform.widget.MonitorFooterView
import com.renvetro.everio_sync_v4.platform.widget.MonitorRecControlView
import com.renvetro.everio_sync_v4.platform.widget.MonitorStatusView
import com.renvetro.everio_sync_v4.platform.widget.SurfaceImageView
import com.renvetro.everio_sync_v4.platform.widget.TagMarkView
import com.renvetro.everio_sync_v4.platform.widget.ZoomControlView
import com.renvetro.everio_sync_v4.settings.CameraNameAccess
import com.renvetro.everio_sync_v4.settings.GpsSettingTopActivity

import java.io.ByteArrayInputStream

//*******************************************************************
// カメラモニタ画面
//*******************************************************************
class MonitorFragment : Fragment(), CameraConnectionInterface {
    private val D = true
    private val TAG = "MonitorFragment"
    /**
     * Starts as DIRECT and is replaced by the connect_kind extra of the hosting activity's intent
     * in onViewCreated. It drives the status view's connect icon and is passed to IndexActivity
     * when the camera enters an index mode.
     */
    private var connect_kind = CameraConnection.CONNECT_KIND.DIRECT
    /**
     * Set once the blinking recording animation has started, so repeated Recording statuses do not
     * restart it. It is cleared in stopRecStartAnimation and whenever a new view is inflated.
     */
    private var animFlag = false
    /**
     * Created again for each view in onViewCreated. It receives frames from onReceiveJpeg and
     * audio from onReceiveAudio, and it is initialised in onResume and stopped in onPause while
     * the monitor is on.
     */
    internal var mjpegViewer: MJpegViewer? = null
    /**
     * Audio output handed to mjpegViewer. init(2) in onResume and release() in onPause bracket its
     * use, and both run only when the activity reports the monitor as on.
     */
    private var lpcmPlayer: LPCMPlayer? = null
    /**
     * The two storage permissions requested together when the index button is pressed on API 23 or
     * later without write access.
     */
    private val PERMISSIONS_STORAGE = arrayOf<String>(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Request code for that permission request. onRequestPermissionsResult acts only on this
     * value.
     */
    private val REQUEST_EXTERNAL_INDEX_START = 104

    internal var toastFlag = false

    companion object{
        /**
         * Creates the fragment with an empty arguments bundle. Nothing in this class reads the
         * arguments.
         */
        fun newInstance(): MonitorFragment {
            val fragment = MonitorFragment()
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * On a successful connection, looks up a stored camera name whose MAC matches the connected
     * camera and shows it in the header and on the activity. It then shows the footer and hides
     * the footer's GPS setting button when the camera reports wiFiDirect as false. Any failed
     * result does nothing.
     */
    override fun onConnectCamera(result: CameraConnectionInterface.RESULT, data: ResponseHello?) {
        if (result == CameraConnectionInterface.RESULT.SUCCESS) {
            // The null check covers only the name lookup. The footer steps below run on every
            // successful connection.
            val sp = PreferenceManager.getDefaultSharedPreferences(activity)

            if (sp != null) {

                val macAddress = CameraConnection.helloInfo?.data?.macAddress

                // The number of stored name slots comes from a string resource, so that resource
                // must parse as an integer or parseInt throws NumberFormatException.
                val list_max = Integer.parseInt(getString(R.string.KEY_PREF_CAMERA_NAME_NUM))
                val cameraname = arrayOfNulls<String>(list_max)

                //保存済みのカメラ名からMACアドレスが一致するものを表示する
                for (i in 0..list_max - 2) {
                    // The loop visits indices 0 through list_max - 2. With list_max 5 it reads the
                    // keys suffixed 0, 1, 2 and 3. A missing key falls back to the default string,
                    // whose second colon-separated field is "0".
                    cameraname[i] = sp.getString(getString(R.string.KEY_PREF_CAMERA_NAME) + Integer.toString(i), "Everio R:0:0")

                    // Each stored entry must contain a colon. An entry without one splits into a
                    // single element, and str[1] then throws IndexOutOfBoundsException.
                    val str = cameraname[i]!!.split(":")
                    // The first matching slot wins and ends the loop. A null MAC never equals a
                    // split field, so no name is shown in that case.
                    if (macAddress == str[1]) {
                        (activity as MonitorActivity).setcamera_name(str[0])
                        view!!.findViewById<TextView>(R.id.monitor_status_view_camera_name).text = str[0]
                        break
                    }
                }

            }

            // get_footer_view may return null. The safe calls turn both footer steps into no-ops
            // when there is no footer.
            val view_footer = (activity as MonitorActivity).get_footer_view()
            view_footer?.visibility = View.VISIBLE
            if (CameraConnection.helloInfo?.data?.wiFiDirect == false) {
                view_footer?.setVisibilityGpsSettingBtn(View.GONE)
            }
        }
    }

    override fun onDisconnectCamera(result: CameraConnectionInterface.RESULT) {
        Log.d("onDisconnectCamera", "called")

        // Session, network and content errors show the single-button alert. Every other result is
        // ignored.
        when (result) {
            CameraConnectionInterface.RESULT.ERROR_SESSION,
            CameraConnectionInterface.RESULT.ERROR_NETWORK,
            CameraConnectionInterface.RESULT.ERROR_CONTENTS -> {
                // Showing the dialog can throw, for example IllegalStateException once the
                // fragment manager has saved its state. Any exception is caught and dropped, so
                // the callback always returns normally.
                try {
                    OneButtonAlertDialogFragment.newInstance(this, getString(R.string.SS784)).also {
                        fragmentManager?.let { manager ->
                            it.show(manager, "TAG")
                        }
                    }

                } catch (e: Exception) {
                }
            }
            else -> {

            }
        }
    }

    /**
     * Request codes 0 and 1 are handled the same way: an OK result opens TopScreenActivity and
     * finishes the hosting activity. Other codes and results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> if (resultCode == ActivityResultNum.RESULT_OK) {
                startActivity(Intent(activity?.applicationContext, TopScreenActivity::class.java))
                activity?.finish()
            }
            1 -> if (resultCode == ActivityResultNum.RESULT_OK) {
                startActivity(Intent(activity?.applicationContext, TopScreenActivity::class.java))
                activity?.finish()
            }
        }
    }

    /**
     * On success, stops any JPEG stream and then starts receiving monitor data. On failure, logs
     * and calls startMonitor again.
     */
    override fun onStartedMonitor(result: CameraConnectionInterface.RESULT, data: ResponseCommon?) {
        if (result == CameraConnectionInterface.RESULT.SUCCESS) {
            CameraConnection.stopJpegStream()
            CameraConnection.startMonitorRecv()
        }
        else{
            Log.d("onStartedMonitor", "Error retry")
            CameraConnection.startMonitor()
        }
    }

    /**
     * Ignores the result and calls setDefault(false, 2) on the video surface. The call is skipped
     * when the view no longer exists.
     */
    override fun onStopMonitor(result: CameraConnectionInterface.RESULT) {
        view?.findViewById<SurfaceImageView>(R.id.monitor_view_mjpeg)?.setDefault(false, 2)
    }

    /**
     * Restarts the monitor only after a successful switch into the mode named by
     * remocon_code_mode_rec, and only while the activity reports the monitor as on. Any other mode
     * or a failure does nothing.
     */
    override fun onSetCamMode(result: CameraConnectionInterface.RESULT, camMode: String?) {
        if (result == CameraConnectionInterface.RESULT.SUCCESS) {
            if (camMode == activity?.applicationContext?.getString(R.string.remocon_code_mode_rec)) {
                if ((activity as MonitorActivity).isMonitorOn()) {
                    CameraConnection.startMonitor()
                }
            }
        }
    }

    override fun onGetMediaInfo(
        result: CameraConnectionInterface.RESULT,
        data: GetMediaInfoResponse?
    ) {
        Log.d("getMediaInfo", data.toString())
    }

    override fun onDownloadInfo(
        result: CameraConnectionInterface.RESULT,
        data: DownloadStatusInfo?
    ) {
        Log.d("MonitorFragment", data.toString())
    }

    override fun onMediaTotal(
        result: CameraConnectionInterface.RESULT,
        data: GetMediaTotalResponse?
    ) {
        val  total = data?.data?.totalCount
        // A null response or missing data logs the text "null", because Kotlin's toString on a
        // null receiver returns that string.
        Log.d("onMediaTotal", total.toString())
    }

    /**
     * A network error triggers a retry only when the fragment is attached, the monitor is on and
     * the camera does not report its image sensor as asleep. A null status counts as awake because
     * the test is != true. For any other result, non-null audio bytes go straight to the viewer on
     * the calling thread, without switching to the UI thread.
     */
    override fun onReceiveAudio(result: CameraConnectionInterface.RESULT, data: ByteArray?) {
        if (result == CameraConnectionInterface.RESULT.ERROR_NETWORK) {
            val status: ResponseStatus? = CameraConnection.getCurrentCameraStatus()
            if (null != activity) {
                if ((activity as MonitorActivity).isMonitorOn()) {
                    if (status?.data?.isSleepImageSensor != true) {
                        (activity as MonitorActivity).runOnUiThread(MonitorFragmentOnReceiveAudioRetry)
                    }
                }
            }
        } else {
            if (data != null) {
                mjpegViewer?.audio_onUpdate(ByteArrayInputStream(data))
            }
        }
    }

    /**
     * Unlike audio, frames are decoded on the UI thread. The surface, the monitor state and the
     * viewer are checked again inside the runnable because the view may be destroyed before it
     * runs. Results other than SUCCESS and ERROR_NETWORK are ignored.
     */
    override fun onReceiveJpeg(result: CameraConnectionInterface.RESULT, data: ByteArray?) {
        if (result == CameraConnectionInterface.RESULT.ERROR_NETWORK) {
            val status: ResponseStatus? = CameraConnection.getCurrentCameraStatus()
            if (null != activity) {
                if ((activity as MonitorActivity).isMonitorOn()) {
                    if (status?.data?.isSleepImageSensor != true) {
                        (activity as MonitorActivity).runOnUiThread(MonitorFragmentOnReceiveJpegRetry)
                    }
                }
            }
        } else if (result == CameraConnectionInterface.RESULT.SUCCESS) {
            if (null != activity)activity!!.runOnUiThread(Runnable {
                if (view?.findViewById<SurfaceImageView>(R.id.monitor_view_mjpeg) != null) {
                    if ((activity as MonitorActivity).isMonitorOn()) {
                        if (mjpegViewer != null) {
                            mjpegViewer!!.jpeg_onUpdate(ByteArrayInputStream(data))
                        }
                    }
                }
            })
        }
    }

    /**
     * retainInstance keeps this fragment instance across configuration changes such as rotation.
     * The view is still recreated, so onViewCreated builds a new viewer and player each time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.retainInstance = true
        // Without a hello response there is no camera to monitor, so the alert is shown at
        // creation. onResume makes the same check and ends its setup early.
        if(CameraConnection.helloInfo == null) {
            OneButtonAlertDialogFragment.newInstance(this, getString(R.string.SS784)).also {
                fragmentManager?.let { manager ->
                    it.show(manager, "TAG")
                }
            }

        }
    }

    /**
     * Marks the saved state with CLOSED. onViewCreated resets the flag in the bundle it receives.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("CLOSED", true)
    }

    // タグ表示中はタグを閉じて false を返し、それ以外は切断して true を返す
    fun onBackPressed(): Boolean {
        // Returns false when the tag view was open and has just been closed, which tells the
        // caller the back press was handled here. Otherwise it disconnects from the camera and
        // returns true. Portrait restores the camera control panel and the index icon. Landscape
        // restores the footer, light, recording, zoom and header controls that the tag button hid.
        if(view!!.findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility == View.VISIBLE) {
            if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                view!!.findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility = View.GONE
                view!!.findViewById<CamControlView>(R.id.monitor_view_cam_control)!!.visibility = View.VISIBLE
                view!!.findViewById<FrameLayout>(R.id.header_monitor_area_setting)!!.visibility = View.VISIBLE

                view!!.findViewById<LightControlView>(R.id.monitor_light_control)!!.visibility = View.VISIBLE

                setRecModeButtonVisibility(View.VISIBLE)

                view!!.findViewById<ImageView>(R.id.monitor_img_index)!!.setImageResource(R.drawable.icon_index)
            } else {
                if (view!!.findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility == View.VISIBLE) {
                    view!!.findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility = View.GONE
                    // The GPS footer button comes back only when wiFiDirect is true. A false or
                    // unknown value keeps it hidden.
                    if (CameraConnection.helloInfo?.data?.wiFiDirect == true) {
                        view!!.findViewById<FrameLayout>(R.id.monitor_footer_btn_gps)!!.visibility = View.VISIBLE
                    }
                    view!!.findViewById<FrameLayout>(R.id.monitor_footer_btn_score)!!.visibility = View.VISIBLE
                    // setMarkIcon(true) pairs with closing the tag view and setMarkIcon(false)
                    // with opening it, the same way as in the tag button handler.
                    view!!.findViewById<MonitorFooterView>(R.id.monitor_view_footer_monitor)!!.setMarkIcon(true)
                    view!!.findViewById<LightControlView>(R.id.monitor_light_control)!!.visibility = View.VISIBLE

                    setRecModeButtonVisibility(View.VISIBLE)

                    view!!.findViewById<MonitorRecControlView>(R.id.monitor_view_rec_control)!!.visibility = View.VISIBLE
                    view!!.findViewById<ZoomControlView>(R.id.monitor_view_zoom_control)!!.visibility = View.VISIBLE

                    view!!.findViewById<FrameLayout>(R.id.header_monitor_area_index)!!.visibility = View.VISIBLE
                    view!!.findViewById<FrameLayout>(R.id.header_monitor_area_setting)!!.visibility = View.VISIBLE
                }
            }
            return false
        }
        else{
            CameraConnection.disconnect()
        }
        return true
    }

    /**
     * Resets animFlag because the new view has no running blink animation, so the next Recording
     * status starts it again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        animFlag = false
        return inflater.inflate(R.layout.monitor, container, false)
    }

    /**
     * Builds the viewer and wires the button listeners once per view. State that depends on the
     * live connection is refreshed later, in onResume and onCameraStatus.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null && savedInstanceState.getBoolean("CLOSED", false)) {
            savedInstanceState.putBoolean("CLOSED", false)
        }


        // Puts the status view into recording mode before any status arrives.
        requireView().findViewById<MonitorStatusView>(R.id.monitor_view_status).setModeRec()
        if(requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark) != null) {
            // setHttpClientString is called when hello data is missing, or when camVer matches
            // neither teamnote version. It is skipped for either teamnote version.
            if (CameraConnection.helloInfo?.data == null || CameraConnection.helloInfo?.data!!.camVer != resources.getInteger(R.integer.teamnote_camera_version_104)) {
                if (CameraConnection.helloInfo?.data == null || CameraConnection.helloInfo?.data!!.camVer != resources.getInteger(R.integer.teamnote_camera_version_120)) {
                    requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark).setHttpClientString()
                }
            }
        }

        // A new player and viewer are built for every view, and the viewer is bound to this view's
        // SurfaceImageView. The objects built for the previous view are replaced by these
        // assignments.
        lpcmPlayer = LPCMPlayer()
        mjpegViewer = MJpegViewer(
            view!!.findViewById<View>(R.id.monitor_view_mjpeg) as SurfaceImageView,
            lpcmPlayer
        )


        //動画画面押下時の処理
        requireView().findViewById<SurfaceImageView>(R.id.monitor_view_mjpeg).setOnClickListener {

            // In landscape, a tap toggles the whole overlay group, using the status view's
            // visibility as the current state, and taps are ignored while the tag view is open. In
            // portrait, a tap toggles the light control when the camera has a light, and then
            // toggles the mode switch button.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark).visibility == View.VISIBLE) {
                    //何もしない
                    return@setOnClickListener
                }

                if (requireView().findViewById<MonitorStatusView>(R.id.monitor_view_status).visibility == View.VISIBLE) {
                    requireView().findViewById<MonitorStatusView>(R.id.monitor_view_status).visibility = View.GONE
                    requireView().findViewById<MonitorRecControlView>(R.id.monitor_view_rec_control).visibility = View.GONE
                    requireView().findViewById<LightControlView>(R.id.monitor_light_control).visibility = View.GONE
                    requireView().findViewById<ZoomControlView>(R.id.monitor_view_zoom_control).visibility = View.GONE
                    requireView().findViewById<MonitorFooterView>(R.id.monitor_view_footer_monitor).visibility = View.GONE

                    setRecModeButtonVisibility(View.GONE)
                } else {
                    requireView().findViewById<MonitorStatusView>(R.id.monitor_view_status).visibility = View.VISIBLE
                    requireView().findViewById<MonitorRecControlView>(R.id.monitor_view_rec_control).visibility = View.VISIBLE
                    requireView().findViewById<LightControlView>(R.id.monitor_light_control).visibility = View.VISIBLE
                    requireView().findViewById<ZoomControlView>(R.id.monitor_view_zoom_control).visibility = View.VISIBLE
                    requireView().findViewById<MonitorFooterView>(R.id.monitor_view_footer_monitor).visibility = View.VISIBLE

                    setRecModeButtonVisibility(View.VISIBLE)
                }
            } else {
                // Requires helloInfo and its data to be present. Without them the !! assertions
                // throw NullPointerException on the first portrait tap.
                if (CameraConnection.helloInfo!!.data!!.lightExist) {
                    //動画画面押下時の照明制御オンオフ処理
                    if ((requireView().findViewById<LightControlView>(R.id.monitor_light_control) != null) && requireView().findViewById<LightControlView>(R.id.monitor_light_control).getVisibility() == View.VISIBLE) {
                        if (requireView().findViewById<LightControlView>(R.id.monitor_light_control) != null) {
                            requireView().findViewById<LightControlView>(R.id.monitor_light_control).visibility = View.GONE
                        }
                    }
                    else {
                        if (requireView().findViewById<LightControlView>(R.id.monitor_light_control) != null) {
                            requireView().findViewById<LightControlView>(R.id.monitor_light_control).visibility = View.VISIBLE
                        }
                    }
                } else {
                    if (requireView().findViewById<LightControlView>(R.id.monitor_light_control) != null) {
                        requireView().findViewById<LightControlView>(R.id.monitor_light_control).visibility = View.GONE
                    }
                }

                //モード切り替えボタンが表示されている場合は非表示にする
                if (requireView().findViewById<FrameLayout>(R.id.monitor_btn_recchange) != null && requireView().findViewById<FrameLayout>(R.id.monitor_btn_recchange).getVisibility() == View.VISIBLE){
                    // The toggle reads only monitor_btn_recchange. setRecModeButtonVisibility
                    // changes the buttons only on C3Z, so on other cameras a tap leaves them as
                    // they are.
                    setRecModeButtonVisibility(View.GONE)
                }else{
                    setRecModeButtonVisibility(View.VISIBLE)
                }
            }
        }

        //位置情報設定画面を開く
        requireView().findViewById<ImageButton>(R.id.monitor_footer_ibtn_gps).setOnClickListener {
            startActivity(Intent(activity?.applicationContext, GpsSettingTopActivity::class.java))
        }

        //タグボタン押下時の処理
        requireView().findViewById<ImageButton>(R.id.monitor_footer_ibtn_mark).setOnClickListener {
            // In landscape, the tag button switches between the tag view and the full set of
            // controls and swaps the footer's mark icon. In portrait it only opens the tag view;
            // the back, index and remote buttons close it.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility == View.VISIBLE) {
                    requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility = View.GONE
                    if (CameraConnection.helloInfo?.data?.wiFiDirect == true) {
                        requireView().findViewById<FrameLayout>(R.id.monitor_footer_btn_gps)!!.visibility = View.VISIBLE
                    }
                    requireView().findViewById<FrameLayout>(R.id.monitor_footer_btn_score)!!.visibility = View.VISIBLE
                    requireView().findViewById<MonitorFooterView>(R.id.monitor_view_footer_monitor)!!.setMarkIcon(true)
                    requireView().findViewById<LightControlView>(R.id.monitor_light_control)!!.visibility = View.VISIBLE
                    requireView().findViewById<MonitorRecControlView>(R.id.monitor_view_rec_control)!!.visibility = View.VISIBLE
                    requireView().findViewById<ZoomControlView>(R.id.monitor_view_zoom_control)!!.visibility = View.VISIBLE

                    requireView().findViewById<FrameLayout>(R.id.header_monitor_area_index)!!.visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.header_monitor_area_setting)!!.visibility = View.VISIBLE

                    setRecModeButtonVisibility(View.VISIBLE)

                } else {
                    requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility = View.VISIBLE

                    // The GPS button is hidden whatever wiFiDirect says, but it is restored only
                    // on Wi-Fi Direct when the tag view closes.
                    requireView().findViewById<FrameLayout>(R.id.monitor_footer_btn_gps)!!.visibility = View.GONE

                    requireView().findViewById<FrameLayout>(R.id.monitor_footer_btn_score)!!.visibility = View.GONE
                    requireView().findViewById<MonitorFooterView>(R.id.monitor_view_footer_monitor)!!.setMarkIcon(false)
                    requireView().findViewById<LightControlView>(R.id.monitor_light_control)!!.visibility = View.GONE
                    requireView().findViewById<MonitorRecControlView>(R.id.monitor_view_rec_control)!!.visibility = View.GONE
                    requireView().findViewById<ZoomControlView>(R.id.monitor_view_zoom_control)!!.visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.header_monitor_area_index)!!.visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.header_monitor_area_setting)!!.visibility = View.GONE

                    setRecModeButtonVisibility(View.GONE)

                }
            } else {
                requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility = View.VISIBLE
                requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.stopDelayEffect()
                requireView().findViewById<CamControlView>(R.id.monitor_view_cam_control)!!.visibility = View.GONE
                // The settings header becomes INVISIBLE rather than GONE, so it keeps its layout
                // space while the tag view is open. The mode switch button is handled the same way
                // below, while the light area is collapsed.
                requireView().findViewById<FrameLayout>(R.id.header_monitor_area_setting)!!.visibility = View.INVISIBLE
                requireView().findViewById<LightControlView>(R.id.monitor_light_control)!!.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.monitor_img_index)!!.setImageResource(R.drawable.icon_monitor)

                light_area_invisible()
                setRecModeButtonVisibility(View.INVISIBLE)

            }
        }

        // onCameraStatus shows this button while the image sensor sleeps. Pressing it restarts the
        // monitor and hides the button until a later status shows it again.
        requireView().findViewById<Button>(R.id.monitor_view_mjpeg_wakeup)
            .setOnClickListener {
                CameraConnection.startMonitor()
                requireView().findViewById<Button>(R.id.monitor_view_mjpeg_wakeup)!!.visibility = View.GONE
            }

        requireView().findViewById<ImageButton>(R.id.rec_control_ibtn_rec_start)
            .setOnClickListener(MonitorFragmentOnViewCreatedRecStart)
        requireView().findViewById<ImageButton>(R.id.rec_control_ibtn_rec_stop)
            .setOnClickListener(MonitorFragmentOnViewCreatedRecStop)

        // One toast instance is built here and passed to the snapshot listener together with this
        // fragment.
        val toast = Toast.makeText(activity, "SNAPSHOT", Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        requireView().findViewById<ImageButton>(R.id.rec_control_ibtn_snapshot)
            .setOnClickListener(MonitorFragmentOnViewCreatedSnapshot(this, toast))
        // The zoom buttons use touch listeners rather than click listeners, so their handlers
        // receive the separate press and release events.
        requireView().findViewById<ImageButton>(R.id.zoom_control_ibtn_zoom_tele)
            .setOnTouchListener(MonitorFragmentOnViewCreatedTele)
        requireView().findViewById<ImageButton>(R.id.zoom_control_ibtn_zoom_wide)
            .setOnTouchListener(MonitorFragmentOnViewCreatedWide)

        view!!.findViewById<View>(R.id.Monitor_progressBar).setOnTouchListener(MonitorFragmentOnViewCreatedTouchBlocker)
        view!!.findViewById<ImageButton>(R.id.monitor_light_btn).setOnClickListener {
            if (view!!.findViewById<LightControlView>(R.id.monitor_light_control) != null) {
                // get_light_area_visible reports INVISIBLE when the area is missing. That case
                // takes the show branch, which then finds no area and does nothing.
                if (get_light_area_visible() == View.VISIBLE) {
                    light_area_invisible()
                } else {
                    light_area_visible()
                }
            }


        }
        // Each light mode button has its own listener. The highlighted selection is updated here
        // only through status reports, in set_light_icon.
        view!!.findViewById<ImageButton>(R.id.monitor_light_off_btn).setOnClickListener(MonitorFragmentOnViewCreatedLightOff)
        view!!.findViewById<ImageButton>(R.id.monitor_light_on_btn).setOnClickListener(MonitorFragmentOnViewCreatedLightOn)
        view!!.findViewById<ImageButton>(R.id.monitor_light_auto_btn).setOnClickListener(MonitorFragmentOnViewCreatedLightAuto)

        // The hosting activity's intent extras carry the connection kind and, for C3Z, the last
        // recording mode.
        val intent = activity?.getIntent()
        val bundle = intent?.extras
        if (bundle != null) {

            // The cast is to a non-null type, so an extras bundle without a connect_kind value of
            // this enum throws. Any activity that starts this screen with extras must include it.
            connect_kind =
                bundle.get("connect_kind") as CameraConnection.CONNECT_KIND

            // Only C3Z reads rec_cam_mode. MonitorMP4Rec selects the MP4 format, and any other
            // value, or none, selects AVCHD.
            if (CameraConnection.helloInfo?.data?.camVer == resources.getInteger(R.integer.camera_version_C3Z)) {
                val rec_cam_mode = bundle.get("rec_cam_mode") as String?
                if (rec_cam_mode != null) {
                    if (rec_cam_mode.equals("MonitorMP4Rec")) {
                        view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)?.setFormatMp4()
                    } else {
                        view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)?.setFormatAVCHD()
                    }
                } else {
                    view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)?.setFormatAVCHD()
                }
            }
        }

        // Both visibility passes run again at the end of onResume, after the other visibility
        // changes made there.
        buttonVisibilityMarking()
        buttonVisibilityScore()
    }
    /**
     * Registers for camera callbacks, restarts the stream and players when the monitor is on, and
     * then refreshes the name, light, format, GPS and header controls from helloInfo and the
     * preferences. With no hello response it shows the alert and skips all of this.
     */
    override fun onResume() {
        super.onResume()
        if (CameraConnection.helloInfo == null) {
            OneButtonAlertDialogFragment.newInstance(this, getString(R.string.SS784)).also {
                fragmentManager?.let {manager ->
                    it.show(manager, "TAG")
                }
            }
            return
        }

        val activity = activity
        activity?.let {
            CameraConnection.setCallBack(
                this,
                it
            )
        }

        // With the monitor on, starts the stream and initialises the audio player with 2 and the
        // viewer with true; onPause undoes this with stopMonitor, stop and release. With the
        // monitor off, stops any monitoring that is running and stops the viewer.
        if ((activity as MonitorActivity).isMonitorOn()) {
            CameraConnection.startMonitor()
            lpcmPlayer!!.init(2)
            mjpegViewer!!.Init(true)
            view!!.findViewById<SurfaceImageView>(R.id.monitor_view_mjpeg)!!.getVisibility()
        } else {
            if (CameraConnection.isMonitoring())
                CameraConnection.stopMonitor()

            mjpegViewer?.stop()
        }


        val sp = PreferenceManager.getDefaultSharedPreferences(activity)

        //ここでカメラの名前を呼び出す
        val access = CameraNameAccess()
        // The name from CameraNameAccess replaces whatever onConnectCamera displayed.
        val cameraname = access.getCameraName(activity as MonitorActivity)

        (activity as MonitorActivity).setcamera_name(cameraname)
        view!!.findViewById<TextView>(R.id.monitor_status_view_camera_name).text = cameraname

        // helloInfo.data is asserted non-null here; the guard at the top checked only helloInfo.
        // With a light, the control is shown with its option area collapsed. Without a light, the
        // control is made INVISIBLE and keeps its space.
        if (CameraConnection.helloInfo?.data!!.lightExist) {
            if (view!!.findViewById<View>(R.id.monitor_light_control) !== null) {
                view!!.findViewById<LightControlView>(R.id.monitor_light_control)
                    .setVisibility(View.VISIBLE)
            }
            if (view!!.findViewById<View>(R.id.monitor_light_control) != null) {
                view!!.findViewById<LightControlView>(R.id.monitor_light_control).light_area_invisible()
            }
        } else {
            if (view!!.findViewById<View>(R.id.monitor_light_control) != null) {
                view!!.findViewById<LightControlView>(R.id.monitor_light_control)
                    .setVisibility(View.INVISIBLE)
            }
        }

        // On C3Z the mode switch button and the format icon are shown. Other cameras hide the
        // button but keep its space, and remove the icon from the layout.
        if (CameraConnection.helloInfo?.data!!.camVer == resources.getInteger(R.integer.camera_version_C3Z)) {

            setRecModeButtonVisibility(View.VISIBLE)

            if (view!!.findViewById<FormatIconView>(R.id.monitor_status_view_format_icon) !== null) {
                view!!.findViewById<FormatIconView>(R.id.monitor_status_view_format_icon).visibility =
                    View.VISIBLE
            }
        } else {
            setRecModeButtonVisibility(View.INVISIBLE)

            if (view!!.findViewById<FormatIconView>(R.id.monitor_status_view_format_icon) !== null) {
                view!!.findViewById<FormatIconView>(R.id.monitor_status_view_format_icon).visibility =
                    View.GONE
            }
        }
        //GPS機能(ビデオ)
        val isLocationEnabled = sp.getBoolean(getString(R.string.KEY_PREF_GPS_ONOFF), false)

        // The stored period is offset by one before use: the default of 0 gives 1, and a stored 4
        // gives 5. The result is passed on as a Long.
        val locPeriod = sp.getInt(getString(R.string.KEY_PREF_LOC_PERIOD), 0) + 1

        // locDisp is parsed with parseInt below, so the stored value must be a decimal integer
        // string.
        val locDisp = sp.getString(getString(R.string.KEY_PREF_GPS_DISP), "0")

        // takeIn is true only when the GPS preference is on and LocationModule reports location as
        // enabled.
        var takeIn = false
        // Handler() binds to the current thread's looper, which is the main looper here because
        // onResume runs on the main thread.
        val handler = Handler()
        val locModule = LocationModule(activity, handler)

        if (isLocationEnabled && locModule.isEnabled) {
            takeIn = true
        }

        // Location is started only on Wi-Fi Direct connections, and only when a display value was
        // read.
        if (CameraConnection.helloInfo?.data?.wiFiDirect == true) {
            if (locDisp != null) {
                CameraConnection.startLocation(
                    takeIn, locPeriod.toLong(), Integer.parseInt(locDisp),
                    locModule
                )
            }
        }

        // The wake-up button starts each resume hidden and disabled. onCameraStatus shows it again
        // while the sensor sleeps and the monitor is on.
        if (requireView().findViewById<Button>(R.id.monitor_view_mjpeg_wakeup) != null) {
            requireView().findViewById<Button>(R.id.monitor_view_mjpeg_wakeup).visibility = View.GONE
            requireView().findViewById<Button>(R.id.monitor_view_mjpeg_wakeup).isEnabled = false
        }

        val view_footer = (activity as MonitorActivity).get_footer_view()
        view_footer?.visibility = View.VISIBLE

        // Only an explicit false hides the GPS setting button. A null wiFiDirect leaves the button
        // as it was.
        if (CameraConnection.helloInfo?.data?.wiFiDirect == false) {
            view_footer?.setVisibilityGpsSettingBtn(View.GONE)
        }

        view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)
            ?.setConnectIcon(connect_kind)
        // The location icon follows CameraConnection.gps_state only when Wi-Fi Direct and the GPS
        // preference are both on, and any other gps_state leaves the icon unchanged. In every
        // other case the icon shows off. onCameraStatus repeats this on each status.
        if ((CameraConnection.helloInfo?.data?.wiFiDirect == true)) {
            if (isLocationEnabled) {
                val sta = CameraConnection.gps_state
                when (sta) {
                    CameraConnection.GPS_STATE.OFF -> view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)
                        ?.setLocationOff()
                    CameraConnection.GPS_STATE.POSITIONED -> view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)
                        ?.setLocationValid()
                    CameraConnection.GPS_STATE.UNPOSITIONED -> view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)
                        ?.setLocationInvalid()
                    else -> {
                    }
                }
            } else {
                view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)?.setLocationOff()
            }
        } else {
            view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)?.setLocationOff()
        }

        //インデックス表示か元の画面に戻すかの処理
        requireView().findViewById<ImageButton>(R.id.monitor_ibtn_index)
            .setOnClickListener {
                // On API 23 and later, the index button needs storage write permission first.
                // Without it, the permission is requested and handling continues in
                // onRequestPermissionsResult. With permission, an open tag view in portrait is
                // closed instead. Otherwise the camera mode is set from the current recording mode
                // and the activity's buttons are disabled; onCameraStatus re-enables them when the
                // mode changes.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(
                            this@MonitorFragment.activity as MonitorActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_INDEX_START
                        )
                    } else {

                        if (requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility == View.VISIBLE) {
                            if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility =
                                    View.GONE
                                requireView().findViewById<CamControlView>(R.id.monitor_view_cam_control)!!.visibility =
                                    View.VISIBLE
                                requireView().findViewById<FrameLayout>(R.id.header_monitor_area_setting)!!.visibility =
                                    View.VISIBLE
                                requireView().findViewById<LightControlView>(R.id.monitor_light_control)!!.visibility =
                                    View.VISIBLE

                                view!!.findViewById<ImageView>(R.id.monitor_img_index)!!.setImageResource(
                                    R.drawable.icon_index
                                )

                                setRecModeButtonVisibility(View.VISIBLE)
                                return@setOnClickListener
                            }
                        }


                        // MonitorMP4Rec maps to MP4. Every other currentCamMode maps to VIDEO,
                        // including Monitor and the empty string stored for a null camMode.
                        if (MonitorActivity.currentCamMode.equals("Monitor")) {
                            CameraConnection.setCameraMode(CameraConnection.CAMERA_MODE.VIDEO)
                        } else if (MonitorActivity.currentCamMode.equals("MonitorMP4Rec")) {
                            CameraConnection.setCameraMode(CameraConnection.CAMERA_MODE.MP4)
                        } else
                            CameraConnection.setCameraMode(CameraConnection.CAMERA_MODE.VIDEO)
                        (this@MonitorFragment.activity as MonitorActivity).setEnableButton(false)
                    }
                } else {
                    // Below API 23, the same steps run without a permission check.
                    if (requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility == View.VISIBLE) {
                        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility =
                                View.GONE
                            requireView().findViewById<CamControlView>(R.id.monitor_view_cam_control)!!.visibility =
                                View.VISIBLE
                            requireView().findViewById<FrameLayout>(R.id.header_monitor_area_setting)!!.visibility =
                                View.VISIBLE
                            requireView().findViewById<LightControlView>(R.id.monitor_light_control)!!.visibility =
                                View.VISIBLE

                            view!!.findViewById<ImageView>(R.id.monitor_img_index)!!.setImageResource(
                                R.drawable.icon_index
                            )

                            setRecModeButtonVisibility(View.VISIBLE)
                            return@setOnClickListener
                        }
                    }


                    if (MonitorActivity.currentCamMode.equals("Monitor")) {
                        CameraConnection.setCameraMode(CameraConnection.CAMERA_MODE.VIDEO)
                    } else if (MonitorActivity.currentCamMode.equals("MonitorMP4Rec")) {
                        CameraConnection.setCameraMode(CameraConnection.CAMERA_MODE.MP4)
                    } else
                        CameraConnection.setCameraMode(CameraConnection.CAMERA_MODE.VIDEO)
                    (this@MonitorFragment.activity as MonitorActivity).setEnableButton(false)
                }
            }
        // The remote button exists only in some layouts. In portrait it brings back the camera
        // controls and headers and hides the remote header.
        if(requireView().findViewById<ImageButton>(R.id.monitor_ibtn_remote) != null) {
            requireView().findViewById<ImageButton>(R.id.monitor_ibtn_remote)
                .setOnClickListener {
                    Log.d(TAG, "monitor_ibtn_remote push")
                    if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility = View.GONE
                        requireView().findViewById<CamControlView>(R.id.monitor_view_cam_control)!!.visibility = View.VISIBLE
                        requireView().findViewById<FrameLayout>(R.id.header_monitor_area_index)!!.visibility = View.VISIBLE
                        requireView().findViewById<FrameLayout>(R.id.header_monitor_area_setting)!!.visibility = View.VISIBLE
                        requireView().findViewById<LightControlView>(R.id.monitor_light_control)!!.visibility = View.VISIBLE
                        requireView().findViewById<FrameLayout>(R.id.header_monitor_area_remote)!!.visibility = View.GONE
                    }
                }
        }

        // The remote header is hidden on every resume.
        if(requireView().findViewById<FrameLayout>(R.id.header_monitor_area_remote) != null) {
            requireView().findViewById<FrameLayout>(R.id.header_monitor_area_remote).visibility =
                View.GONE
        }


        // Passes the resume on to the tag view. onPause and onDestroy pass on their events the
        // same way.
        if (requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark) != null) {
            requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark).onResume()
        }

        buttonVisibilityMarking()
        buttonVisibilityScore()
    }

    /**
     * Checks the current permission state rather than grantResults, then repeats the index
     * button's steps. A denial does nothing. Here only MonitorMP4Rec selects MP4, and every other
     * mode selects VIDEO.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_EXTERNAL_INDEX_START) {
            val permissionWriteStatus = activity?.let {
                ContextCompat.checkSelfPermission(it,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (permissionWriteStatus == PackageManager.PERMISSION_GRANTED){
                if(requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility == View.VISIBLE) {
                    if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark)!!.visibility = View.GONE
                        requireView().findViewById<CamControlView>(R.id.monitor_view_cam_control)!!.visibility = View.VISIBLE
                        requireView().findViewById<FrameLayout>(R.id.header_monitor_area_setting)!!.visibility = View.VISIBLE
                        requireView().findViewById<LightControlView>(R.id.monitor_light_control)!!.visibility = View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.monitor_img_index)!!.setImageResource(R.drawable.icon_index)
                        return
                    }
                }

                if (MonitorActivity.currentCamMode.equals("MonitorMP4Rec")) {
                    CameraConnection.setCameraMode(CameraConnection.CAMERA_MODE.MP4)
                } else
                    CameraConnection.setCameraMode(CameraConnection.CAMERA_MODE.VIDEO)
                (activity as MonitorActivity).setEnableButton(false)
            }
        }
    }

    /**
     * Stops the stream and releases the viewer and audio player only when the monitor is on,
     * matching the start in onResume. It then pauses the tag view and requests a garbage
     * collection, which the VM may ignore.
     */
    override fun onPause() {
        super.onPause()
        if ((activity as MonitorActivity).isMonitorOn()) {
            CameraConnection.stopMonitor()

            mjpegViewer?.stop()
            lpcmPlayer?.release()

        }

        if (requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark) != null) {
            requireView().findViewById<TagMarkView>(R.id.TagMarkView_Mark).onPause()
        }
        System.gc()
    }

    /**
     * The tag view is told before super.onDestroy runs. view is nullable here, so nothing runs
     * when the view is already gone.
     */
    override fun onDestroy() {
        if (view?.findViewById<TagMarkView>(R.id.TagMarkView_Mark) != null) {
            view?.findViewById<TagMarkView>(R.id.TagMarkView_Mark)?.onDestroy()
        }


        super.onDestroy()
        System.gc()

    }

    /**
     * After super.onAttach the host activity is available, so callbacks are registered from attach
     * time; onResume registers them again.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity?.let {
            CameraConnection.setCallBack(
                this,
                it
            )
        }
    }

    /**
     * Returns INVISIBLE when the layout has no light area, so callers treat a missing area as
     * hidden.
     */
    private fun get_light_area_visible(): Int {
        var ret = View.INVISIBLE
        if (view!!.findViewById<View>(R.id.monitor_light_area) !== null) {
            ret = view!!.findViewById<FrameLayout>(R.id.monitor_light_area).visibility
        }
        return ret
    }

    /**
     * Uses GONE, so the collapsed area gives up its layout space.
     */
    private fun light_area_invisible() {
        if (view!!.findViewById<View>(R.id.monitor_light_area) !== null) {
            view!!.findViewById<FrameLayout>(R.id.monitor_light_area)
                .setVisibility(View.GONE)
        }

    }

    private fun light_area_visible() {
        if (view!!.findViewById<View>(R.id.monitor_light_area) !== null) {
            view!!.findViewById<FrameLayout>(R.id.monitor_light_area)
                .setVisibility(View.VISIBLE)
        }
    }

    /**
     * For OFF, AUTO and ON, sets the matching light icon and highlights the matching button with
     * btn_base_light_select, while the other two buttons get btn_base_monitor. Any other value,
     * null included, leaves the images alone. Each view is null-checked because findViewById
     * returns null for ids that are not in the layout.
     */
    private fun set_light_icon(now_light: String?) {

        if ("OFF" == now_light) {
            if (view!!.findViewById<View>(R.id.monitor_light_icon) != null) {
                view!!.findViewById<ImageView>(R.id.monitor_light_icon).setImageResource(R.drawable.icon_light_off)
            }
            if (view!!.findViewById<View>(R.id.monitor_light_off_btn) != null) {
                view!!.findViewById<ImageButton>(R.id.monitor_light_off_btn).setImageResource(R.drawable.btn_base_light_select)
            }
            if (view!!.findViewById<View>(R.id.monitor_light_on_btn) != null) {
                view!!.findViewById<ImageButton>(R.id.monitor_light_on_btn).setImageResource(R.drawable.btn_base_monitor)
            }
            if (view!!.findViewById<View>(R.id.monitor_light_auto_btn) != null) {
                view!!.findViewById<ImageButton>(R.id.monitor_light_auto_btn).setImageResource(R.drawable.btn_base_monitor)
            }

        } else if ("AUTO" == now_light) {

            if (view!!.findViewById<View>(R.id.monitor_light_icon) != null) {
                view!!.findViewById<ImageView>(R.id.monitor_light_icon).setImageResource(R.drawable.icon_light_auto)
            }
            if (view!!.findViewById<View>(R.id.monitor_light_off_btn) != null) {
                view!!.findViewById<ImageButton>(R.id.monitor_light_off_btn).setImageResource(R.drawable.btn_base_monitor)
            }
            if (view!!.findViewById<View>(R.id.monitor_light_on_btn) != null) {
                view!!.findViewById<ImageButton>(R.id.monitor_light_on_btn).setImageResource(R.drawable.btn_base_monitor)
            }
            if (view!!.findViewById<View>(R.id.monitor_light_auto_btn) != null) {
                view!!.findViewById<ImageButton>(R.id.monitor_light_auto_btn).setImageResource(R.drawable.btn_base_light_select)
            }

        } else if ("ON" == now_light) {
            if (view!!.findViewById<View>(R.id.monitor_light_icon) != null) {
                view!!.findViewById<ImageView>(R.id.monitor_light_icon).setImageResource(R.drawable.icon_light_on)
            }
            if (view!!.findViewById<View>(R.id.monitor_light_off_btn) != null) {
                view!!.findViewById<ImageButton>(R.id.monitor_light_off_btn).setImageResource(R.drawable.btn_base_monitor)
            }
            if (view!!.findViewById<View>(R.id.monitor_light_on_btn) != null) {
                view!!.findViewById<ImageButton>(R.id.monitor_light_on_btn).setImageResource(R.drawable.btn_base_light_select)
            }
            if (view!!.findViewById<View>(R.id.monitor_light_auto_btn) != null) {
                view!!.findViewById<ImageButton>(R.id.monitor_light_auto_btn).setImageResource(R.drawable.btn_base_monitor)
            }

        }

        var auto_btn_visibility: Int? = null
        if (view!!.findViewById<ImageButton>(R.id.monitor_light_auto_btn) != null) {
            auto_btn_visibility = view!!.findViewById<ImageButton>(R.id.monitor_light_auto_btn).visibility
        }
        // && binds tighter than ||, so the condition reads: the auto button exists and is
        // INVISIBLE, or it exists and is GONE. In that case the light icon is forced visible. A
        // visible auto button leaves the icon as it is.
        if (null != auto_btn_visibility && View.INVISIBLE == auto_btn_visibility || null != auto_btn_visibility && View.GONE == auto_btn_visibility) {
            if (view!!.findViewById<View>(R.id.monitor_light_icon) != null) {
                view!!.findViewById<ImageView>(R.id.monitor_light_icon).visibility = View.VISIBLE
            }
        }

    }

    //C3Zのみモード切替ボタンを表示する
    private fun  setRecModeButtonVisibility(visibility:Int) {

        // Acts only when camVer is C3Z. On any other camera, or with no hello data, both mode
        // switch buttons keep their current visibility.
        if (CameraConnection.helloInfo?.data?.camVer == resources.getInteger(R.integer.camera_version_C3Z)) {
            if (view!!.findViewById<FrameLayout>(R.id.monitor_btn_recchange) !== null) {
                view!!.findViewById<FrameLayout>(R.id.monitor_btn_recchange).setVisibility(visibility)
            }

            if (view!!.findViewById<FrameLayout>(R.id.monitor_status_view_btn_recchange) !== null) {
                view!!.findViewById<FrameLayout>(R.id.monitor_status_view_btn_recchange).setVisibility(visibility)
            }
        }
    }

    /**
     * Shows the recording indicator on every call, but loads and starts the blink animation only
     * when animFlag is clear, so repeated Recording statuses do not restart it.
     */
    private fun startRecStartAnimation() {
        if (view!!.findViewById<ImageView>(R.id.rec_control_image_rec_start_recording) != null) {
            view!!.findViewById<ImageView>(R.id.rec_control_image_rec_start_recording).visibility = View.VISIBLE
        }
        if (view!!.findViewById<ImageButton>(R.id.rec_control_ibtn_rec_start_recording) != null) {
            view!!.findViewById<ImageButton>(R.id.rec_control_ibtn_rec_start_recording)?.visibility = View.VISIBLE
        }
        //点滅アニメーションは一度だけ開始する
        if (!animFlag) {
            animFlag = true
            if (view!!.findViewById<ImageView>(R.id.rec_control_image_rec_start_recording) != null) {
                view!!.findViewById<ImageView>(R.id.rec_control_image_rec_start_recording).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.rec_control_image_rec_start_recording)
                    .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.blink))
            }
        }
    }

    /**
     * Hides the indicator, clears its animation and clears animFlag, so the next recording start
     * blinks again.
     */
    private fun stopRecStartAnimation() {
        if (view!!.findViewById<ImageView>(R.id.rec_control_image_rec_start_recording) != null) {
            view!!.findViewById<ImageView>(R.id.rec_control_image_rec_start_recording).visibility = View.INVISIBLE
        }
        if (view!!.findViewById<ImageButton>(R.id.rec_control_ibtn_rec_start_recording) != null) {
            view!!.findViewById<ImageButton>(R.id.rec_control_ibtn_rec_start_recording)?.visibility = View.INVISIBLE
        }
        if (view!!.findViewById<ImageView>(R.id.rec_control_image_rec_start_recording) != null) {
            view!!.findViewById<ImageView>(R.id.rec_control_image_rec_start_recording).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.rec_control_image_rec_start_recording).clearAnimation()
        }
        animFlag = false
    }

    //teamnote機種は常に、C3Z/C6B/C7BはWiFiDirectでない場合にタグボタンを隠す
    private fun buttonVisibilityMarking() {
        // Versions with no match in either branch keep the visibility set by the layout. INVISIBLE
        // hides the buttons but keeps their space.
        val camVer = CameraConnection.helloInfo?.data?.camVer
        if (camVer == resources.getInteger(R.integer.teamnote_camera_version_104)
            || camVer == resources.getInteger(R.integer.teamnote_camera_version_120)) {
            view!!.findViewById<FrameLayout>(R.id.monitor_footer_btn_mark)?.visibility = View.INVISIBLE
            view!!.findViewById<FrameLayout>(R.id.frameLayout4)?.visibility = View.INVISIBLE
            return
        }
        if (camVer == resources.getInteger(R.integer.camera_version_C3Z)
            || camVer == resources.getInteger(R.integer.camera_version_C6B)
            || camVer == resources.getInteger(R.integer.camera_version_C7B)) {
            if (CameraConnection.helloInfo?.data?.wiFiDirect == false) {
                view!!.findViewById<FrameLayout>(R.id.monitor_footer_btn_mark)?.visibility = View.INVISIBLE
                view!!.findViewById<FrameLayout>(R.id.frameLayout4)?.visibility = View.INVISIBLE
            }
        }
    }

    //teamnote機種は常に、C3Z/C6B/C7BはWiFiDirectでない場合にスコアボタンを隠す
    private fun buttonVisibilityScore() {
        // Follows the same rules as buttonVisibilityMarking, applied to the recording control's
        // score area and the footer score button.
        val camVer = CameraConnection.helloInfo?.data?.camVer
        if (camVer == resources.getInteger(R.integer.teamnote_camera_version_104)
            || camVer == resources.getInteger(R.integer.teamnote_camera_version_120)) {
            view!!.findViewById<FrameLayout>(R.id.rec_control_score)?.visibility = View.INVISIBLE
            view!!.findViewById<FrameLayout>(R.id.monitor_footer_btn_score)?.visibility = View.INVISIBLE
            return
        }
        if (camVer == resources.getInteger(R.integer.camera_version_C3Z)
            || camVer == resources.getInteger(R.integer.camera_version_C6B)
            || camVer == resources.getInteger(R.integer.camera_version_C7B)) {
            if (CameraConnection.helloInfo?.data?.wiFiDirect == false) {
                view!!.findViewById<FrameLayout>(R.id.rec_control_score)?.visibility = View.INVISIBLE
                view!!.findViewById<FrameLayout>(R.id.monitor_footer_btn_score)?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Handles each status report. It records camMode for MonitorActivity, leaves for IndexActivity
     * on an index mode, and otherwise refreshes the indicators on the UI thread. A status without
     * data is ignored.
     */
    override fun onCameraStatus(result:CameraConnectionInterface.RESULT, status: ResponseStatus?) {
        if (status?.data == null) {
            return
        }
        // A null camMode is stored as the empty string, which the index button maps to VIDEO.
        if (status.data.camMode != null) {
            Log.d(TAG, "CamMode = " + status.data.camMode)
            MonitorActivity.currentCamMode = status.data.camMode
        } else {
            Log.d(TAG, "CamMode = null")
            MonitorActivity.currentCamMode = ""
        }

        //インデックスモードの場合はインデックス画面へ遷移する
        if (status.data.camMode.equals("VideoIndex") || status.data.camMode.equals("VideoIndexMP4")) {
            // Kotlin's String?.equals returns false for a null receiver, so a null camMode never
            // matches. VideoIndexMP4 passes MonitorMP4Rec as the mode to return to, and VideoIndex
            // passes Monitor.
            var pastCamMode: String? = "Monitor"
            if (status.data.camMode.equals("VideoIndexMP4")) {
                pastCamMode = "MonitorMP4Rec"
            }
            CameraConnection.clearCallback()
            startActivity(
                Intent(
                    activity?.applicationContext,
                    IndexActivity::class.java
                ).putExtra("connect_kind", connect_kind)
                    .putExtra("rec_cam_mode", pastCamMode)
            )
            activity?.finish()
            return
        }

        // Everything below works on views, so it runs on the UI thread. It uses view!! and
        // requireView(), which throw if the view is gone by the time the block runs.
        activity?.runOnUiThread {
            if (status.data.camMotion == "Recording") {
                startRecStartAnimation()
            } else {
                stopRecStartAnimation()
            }
            // C3Z signals mains power with powerType AC, and other cameras with acExist. Without
            // mains power, batteryLevel is shown.
            if (CameraConnection.helloInfo?.data?.camVer == resources.getInteger(R.integer.camera_version_C3Z)) {
                if (status.data.powerType == "AC")
                    requireView().findViewById<MonitorStatusView>(R.id.monitor_view_status)
                        ?.setBatteryLevelAc()
                else
                    requireView().findViewById<MonitorStatusView>(R.id.monitor_view_status)
                        ?.setBatteryLevel(status.data.batteryLevel)
            } else {
                if (status.data.acExist) {

                    view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)
                        ?.setBatteryLevelAc()


                } else
                    view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)
                        ?.setBatteryLevel(status.data.batteryLevel)
            }
            view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)
                ?.set_media_remains(status.data.mediaRemains)
            // Recording shows the recording status. Any other camMotion shows the pause status.
            if (status.data.camMotion == "Recording")
                view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)?.setStatusRec() else
                view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)?.setStatusPause()

            set_light_icon(status.data.light)


            // return@run leaves the block early. When the sensor sleeps and the monitor is on, the
            // wake-up button is shown and enabled; in every other case it is hidden and disabled.
            run {

                if (status.data.isSleepImageSensor) {
                    if ((activity as MonitorActivity).isMonitorOn()) {
                        if (view!!.findViewById<View>(R.id.monitor_view_mjpeg_wakeup) != null) {
                            view!!.findViewById<Button>(R.id.monitor_view_mjpeg_wakeup).visibility =
                                View.VISIBLE
                        }
                        if (view!!.findViewById<View>(R.id.monitor_view_mjpeg_wakeup) != null) {
                            view!!.findViewById<Button>(R.id.monitor_view_mjpeg_wakeup).isEnabled =
                                true
                        }
                        return@run
                    }
                }
                if (view!!.findViewById<View>(R.id.monitor_view_mjpeg_wakeup) != null) {
                    view!!.findViewById<Button>(R.id.monitor_view_mjpeg_wakeup).visibility =
                        View.GONE
                }
                if (view!!.findViewById<View>(R.id.monitor_view_mjpeg_wakeup) != null) {
                    view!!.findViewById<Button>(R.id.monitor_view_mjpeg_wakeup).isEnabled = false
                }

            }
            // Same location icon rules as in onResume, but the GPS preference is read again on
            // each status.
            if (activity != null) {
                if ((CameraConnection.helloInfo?.data?.wiFiDirect == true)) {
                    val isLocationEnable = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getBoolean(getString(R.string.KEY_PREF_GPS_ONOFF), false)
                    if (isLocationEnable) {
                        val sta = CameraConnection.gps_state
                        when (sta) {
                            CameraConnection.GPS_STATE.OFF -> view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)?.setLocationOff()
                            CameraConnection.GPS_STATE.POSITIONED -> view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)?.setLocationValid()
                            CameraConnection.GPS_STATE.UNPOSITIONED -> view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)?.setLocationInvalid()
                            else -> {
                            }
                        }
                    } else {
                        view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)
                            ?.setLocationOff()
                    }
                } else {
                    view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)
                        ?.setLocationOff()
                }
            }



            // On C3Z, MonitorMP4Rec shows MP4 and Monitor shows AVCHD. Other modes keep the
            // current format icon.
            if (CameraConnection.helloInfo?.data?.camVer == resources.getInteger(R.integer.camera_version_C3Z)) {
                if (status.data.camMode == "MonitorMP4Rec") {
                    view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)?.setFormatMp4()
                } else if (status.data.camMode == "Monitor") {
                    view!!.findViewById<MonitorStatusView>(R.id.monitor_view_status)?.setFormatAVCHD()
                }


                //録画中はモード切替ボタンを無効にする
                view!!.findViewById<ImageButton>(R.id.monitor_status_view_ibtn_recchange)?.isEnabled =
                    status.data.camMotion != "Recording"
                view!!.findViewById<ImageButton>(R.id.monitor_ibtn_recchange)?.isEnabled =
                    status.data.camMotion != "Recording"

                // Runs only when preCamMode is already set and differs from the reported mode;
                // this block never sets it from null. It re-enables the activity's buttons,
                // records the new mode, and after 100 ms runs
                // MonitorFragmentOnCameraStatusStartMonitor on the main looper, because this code
                // runs on the UI thread.
                if (MonitorActivity.preCamMode != null && status.data.camMode != MonitorActivity.preCamMode) {
                    (activity as MonitorActivity).setEnableButton(true)

                    MonitorActivity.preCamMode = status.data.camMode

                    Handler().postDelayed(MonitorFragmentOnCameraStatusStartMonitor, 100)
                }

            }
        }
    }

}
