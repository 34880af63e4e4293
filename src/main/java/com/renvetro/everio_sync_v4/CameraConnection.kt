/*
 * Acts as the app's single point of contact with a camera on the local network. It finds cameras
 * through service discovery and binds the process to Wi-Fi for indoor connections. It then opens a
 * session, keeps it alive, and sends control, status, media, stream, location and download
 * requests. Each request builds a CameraApi instance from the stored ipAddress and port, runs on
 * an io thread, and hands its reply to a named result or error handler. Long-running work
 * (keep-alive, zoom repeats, status polling, streams, GPS sending) lives in Disposable fields,
 * which stopPeriodicTask disposes and nulls together. Call setCallBack before connectCamera, and
 * call connectCamera before any request; disconnect tears the session down.
 */
package com.renvetro.everio_sync_v4

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.util.Log

import androidx.preference.PreferenceManager

import com.renvetro.everio_sync_v4.middle.ServiceDiscovery
import com.renvetro.everio_sync_v4.middle.webapi.Audio
import com.renvetro.everio_sync_v4.middle.webapi.CamCtrl
import com.renvetro.everio_sync_v4.middle.webapi.CameraConnectInfo
import com.renvetro.everio_sync_v4.middle.webapi.CameraStatus
import com.renvetro.everio_sync_v4.middle.webapi.Ctrl
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfo
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotal
import com.renvetro.everio_sync_v4.middle.webapi.MarkerArgs
import com.renvetro.everio_sync_v4.middle.webapi.MediaScanInfo
import com.renvetro.everio_sync_v4.middle.webapi.MonitorStartParams
import com.renvetro.everio_sync_v4.middle.webapi.PostMonitorStart
import com.renvetro.everio_sync_v4.middle.webapi.PostMonitorStop
import com.renvetro.everio_sync_v4.middle.webapi.PutMarker
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus
import com.renvetro.everio_sync_v4.middle.webapi.SendLocationParam
import com.renvetro.everio_sync_v4.middle.webapi.SetCamAutoCtrl
import com.renvetro.everio_sync_v4.middle.webapi.SetCamAutoCtrlParam
import com.renvetro.everio_sync_v4.middle.webapi.SetCamLocation
import com.renvetro.everio_sync_v4.middle.webapi.StartLocation
import com.renvetro.everio_sync_v4.middle.webapi.StartLocationParam
import com.renvetro.everio_sync_v4.middle.webapi.Video
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoParam
import com.renvetro.everio_sync_v4.platform.data.DataBundle
import com.renvetro.everio_sync_v4.platform.location.LocationInfo
import com.renvetro.everio_sync_v4.platform.location.LocationModule

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.net.InetAddress
import java.net.NetworkInterface
import java.net.UnknownHostException
import java.util.Base64
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

object CameraConnection:Application(),ServiceDiscovery.Callback {
    /**
     * Gates debug-only logging; while it is false, the guarded Log calls in startMonitorRecv,
     * sendLocation, changeSendLocationParam and startGetGpsInfo never run.
     */
    internal val D = false
    /**
     * stopDownload sends its cancel message through this messenger; this object only reads it, and
     * when it is null nothing is sent.
     */
    internal var mServiceMessenger: Messenger? = null
    /**
     * Assigned in startDownload, wrapping a fresh ResponseHandler.
     */
    internal var mSelfMessenger: Messenger? = null
    /**
     * Passed with most camera requests. Within this object only disconnect(infoCamera) assigns it,
     * and getConnectInfo and startDownload hand it on.
     */
    internal  var cookie :String =""
    /**
     * Set back to null by disconnect, so getHelloInfo returns null after a teardown.
     */
    internal var helloInfo:ResponseHello?=null
    internal var cameraStatus:ResponseStatus?=null
    /**
     * Every report goes through cb?., so once clearCallback has run, results and errors are
     * dropped without effect.
     */
    internal var cb:CameraConnectionInterface?=null
    /**
     * Replaced by each status message that ResponseHandler receives from the download service.
     */
    internal var downloadStatusInfo:DownloadStatusInfo?=null
    /**
     * Non-null means a download service was started and not yet stopped. startDownload refuses a
     * second download while it is set, and stopDownload does nothing without it. Only
     * ResponseHandler clears it, after stopService succeeds.
     */
    internal var downloadServiceIntent:Intent? = null
    internal var audioDisposable: Disposable? =null
    internal var downloadContext:Context? = null
    private  var context:Context?=null
    /**
     * ResponseHandler unbinds and stops the service only while this is true, and resets it to
     * false afterwards.
     */
    internal var serviceConnected = false
    internal var mConnection : ServiceConnection? =null
    private var preferenceContext: Context?=null
    private var callbackContext:Context?=null
    /**
     * ipAddress and port are set by connectCamera, only after both pass the non-empty check, or by
     * disconnect(infoCamera). Every CameraApi lookup here reads them.
     */
    private var ipAddress =""
    private var port =""

    internal var sessionAuthPath =""
    /**
     * Forwarded to the download service under KEY_SESSION_PATH.
     */
    internal var sessionPath =""



    /**
     * This object assigns CONNECTING in connectCamera and DISCONNECT in disconnect. start() and
     * NetworkCallback.onAvailable act only while it is CONNECTING.
     */
    internal var connectStatus: CONNECT_STATUS = CONNECT_STATUS.DISCONNECT
    private var jpegRecvDisposable:Disposable? =null
    private var statusRecvDisposable:Disposable?=null
    internal var sessionDisposable:Disposable?=null
    private var markerDisposable:Disposable?=null
    /**
     * Replaced with an empty list on each startDownload and appended to by ResponseHandler. An
     * entry is null when the scan message carried no uri.
     */
    internal var mediaScannedList:ArrayList<MediaScanInfo?>?=null
    /**
     * Holds the repeating Tele command. While it is not disposed, wideStart refuses to run.
     */
    private var teleCtrl: Disposable? =null
    /**
     * Holds the repeating Wide command, despite its name. While it is not disposed, teleStart
     * refuses to run.
     */
    private var zoomCtrl : Disposable? =null
    private var TID_CHECK: Int =10
    internal var jpegStreamDisposable: Disposable? =null

    /**
     * Can be replaced by setLocationModule or startLocation. sendLocation returns at once while it
     * is null.
     */
    internal var locMod: LocationModule? =null
    internal var gpsSendDisposable: Disposable? =null
    /**
     * Created fresh by searchCamera; onDiscovered and onFinished use it, so a search must have
     * been started first.
     */
    private lateinit var discoveredCamera : ArrayList<DataBundle>
    /**
     * When true, sendLocation dereferences locationInfo with !!, so locationInfo must be non-null
     * whenever this flag is set.
     */
    internal var locationValid: Boolean = false
    internal var locationInfo: LocationInfo? = null
    /**
     * mgps_interval and mgps_disp_type are overwritten by each startLocation call.
     */
    internal var mgps_interval: Long = 1
    internal var mgps_disp_type: Int = 1
    /**
     * Set to UNPOSITIONED when GPS reading starts and to OFF when it stops.
     */
    internal var gps_state:GPS_STATE = GPS_STATE.OFF


     /**
      * Only INDOOR changes the path in connectCamera; OUTDOOR and DIRECT both skip the Wi-Fi
      * network request.
      */
     enum class CONNECT_KIND{
        INDOOR,
        OUTDOOR,
        DIRECT
    }
     /**
      * Each value maps to one SetCamCtrl mode string in setCameraMode.
      */
     enum class CAMERA_MODE{
        STILL,
        VIDEO,
        MONITOR,
        MONITOR_MP4,
        MP4
    }
    enum class GPS_STATE{
        OFF,
        POSITIONED,
        UNPOSITIONED
    }
    /**
     * Maps to "ON", "OFF" or "AUTO" in setCamAutoCtrl.
     */
    enum class CAM_AUTO_CTRL{
        LIGHT_ON,
        LIGHT_OFF,
        LIGHT_AUTO
    }
    /**
     * setCamRecMode sends the same strings as CAMERA_MODE.MONITOR and MONITOR_MP4 in
     * setCameraMode, so AVCHD and MONITOR select the same camera mode.
     */
    enum class REC_MODE{
        AVCHD,
        MP4
    }
    /**
     * Both are set in setNetworkManager, and resetDefaultNetwork and disconnect use them to
     * unregister the Wi-Fi request.
     */
    private var mCallback: ConnectivityManager.NetworkCallback?=null
    private var mConnectivityManager:ConnectivityManager? =null

    fun getTID_CHECK():Int {
        return TID_CHECK
    }

    /**
     * Returns a snapshot of the current ip, port and cookie. disconnect(infoCamera) accepts the
     * same shape back, so a caller can end that session even after these fields have changed.
     */
    fun getConnectInfo(): CameraConnectInfo {
        return CameraConnectInfo(ipAddress, port, cookie)
    }


    override fun onStart() {

    }


    /**
     * Deduplicates by the "Host" entry: a result whose Host string matches one already stored is
     * dropped, so the first bundle seen for a host is kept. A null result is ignored.
     */
    override fun onDiscovered(searchData: DataBundle?) {
        if(searchData!=null) {
            var isSame = false
            for (it in discoveredCamera) {
                if (it.getString("Host") == searchData.getString("Host")) {
                    isSame = true
                }
            }
            if (!isSame) {
                discoveredCamera.add(searchData)
            }
        }
    }

    /**
     * Always reports SUCCESS with the accumulated list, which may be empty if nothing answered.
     */
    override fun onFinished() {
        cb?.onDiscoverResult(CameraConnectionInterface.RESULT.SUCCESS,discoveredCamera)
        Log.d("discovered","onFinished:"+discoveredCamera.toString())
    }




    enum class CONNECT_STATUS {
        DISCONNECT ,
        CONNECTING ,
        CONNECTED
    }
    fun setLocationModule(locationModule: LocationModule){
        locMod = locationModule
    }

    /**
     * callbackContext also supplies the system services in setNetworkManager and isWifiConnected,
     * so it must be set before connectCamera takes the INDOOR path.
     */
    fun setCallBack(callback: CameraConnectionInterface,context: Context){
        cb = callback
        callbackContext = context
    }
    /**
     * Clears only the receiver; callbackContext stays set for network handling.
     */
    fun clearCallback(){
        cb = null
    }
    fun getConnectStatus(): CONNECT_STATUS {
        return connectStatus
    }
    fun getDownloadStatus(): DOWNLOAD_STATUS? {
        return downloadStatusInfo?.status
    }
    /**
     * Does nothing until a status has arrived, because downloadStatusInfo is still null then.
     */
    fun clearDownloadStatus(){
        downloadStatusInfo?.status = DOWNLOAD_STATUS.INIT
    }
    fun getHelloInfo():ResponseHello? {
        return helloInfo
    }
    /**
     * Picks one byte of value, with which 0 meaning the lowest byte, and toByte keeps the low 8
     * bits. Example: value 0x0101A8C0 with which 1 shifts by 8 to 0x0101A8, whose low byte 0xA8 is
     * returned.
     */
    private fun byteOfInt(value: Int, which: Int): Byte {
        val shift = which * 8
        return (value shr shift).toByte()
    }

    /**
     * Writes the lowest byte first. For example, 0x0101A8C0 gives the bytes C0 A8 01 01, which is
     * 192.168.1.1. This suits the int from WifiInfo.ipAddress, which holds the first octet in its
     * low byte. With exactly four bytes, getByAddress does not throw.
     */
    private fun intToInet(value: Int): InetAddress? {
        val bytes = ByteArray(4)
        for (i in 0..3) {
            bytes[i] = byteOfInt(value, i)
        }
        return try {
            InetAddress.getByAddress(bytes)
        } catch (e: UnknownHostException) {
            // This only happens if the byte array has a bad length
            null
        }
    }
    /**
     * Returns null when WifiManager reports no connection info, or when the interface lookup
     * throws. searchCamera turns that null into ERROR_NETWORK.
     */
    private fun getActiveWifiInterface(context: Context):NetworkInterface?{
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifi.connectionInfo
        if( wifiInfo == null ){
            return null
        }
        val wifi_target =  intToInet(wifiInfo.ipAddress)
        try {
            val nif = NetworkInterface.getByInetAddress(wifi_target)
            return nif
        } catch (ex: Exception){
            return null
        }

    }
    /**
     * Starts a new result list and runs ServiceDiscovery on the active Wi-Fi interface with this
     * object as its callback. Results arrive through onDiscovered and end with onFinished. Without
     * a Wi-Fi interface, it reports ERROR_NETWORK at once and no search runs.
     */
    fun searchCamera(wait:Int,con: Context) {
        discoveredCamera = ArrayList<DataBundle>()
        discoveredCamera.clear()
        val nif = getActiveWifiInterface(con)
        if(nif ==null) { cb?.onDiscoverResult(CameraConnectionInterface.RESULT.ERROR_NETWORK,null); return }
        val discover = ServiceDiscovery(wait,this,nif)
        discover.start()
    }

    /**
     * Returns false without changing state when ip or port is empty. Otherwise it stores both and
     * moves to CONNECTING. On Lollipop and later, INDOOR waits for a Wi-Fi network before start()
     * runs; the other kinds drop any earlier network binding and start immediately. The true
     * result only means a connection attempt began.
     */
    fun connectCamera(ip: String,port:String,kind: CONNECT_KIND): Boolean {
        if(ip =="") return false
        if(port =="") return false
        ipAddress = ip
        this.port = port
        connectStatus = CONNECT_STATUS.CONNECTING
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(kind == CONNECT_KIND.INDOOR){
                setNetworkManager(true)
            }else{
                resetDefaultNetwork()
                start()
            }
        }else{
            Log.d("NETWORK","nothing to do")
            start()
        }
        return true
    }



    /**
     * When Wi-Fi is enabled, asks ConnectivityManager for a Wi-Fi network with internet
     * capability, and NetworkCallback calls start() once one is available. When Wi-Fi is disabled,
     * it clears any earlier binding and starts at once on the default network.
     */
    private fun setNetworkManager(isStart:Boolean){

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  val builder = NetworkRequest.Builder()
                  if (isWifiConnected()) {    //APIレベル21以上でのWiFi接続処理
                      mCallback = NetworkCallback(isStart)
                      mConnectivityManager = callbackContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                      builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                      builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                      val request = builder.build()
                      Log.d("NETWORK","set WIFI")
                      mConnectivityManager?.requestNetwork(request, mCallback)
                  } else {
                      //NetworkCallbackの解除
                      resetDefaultNetwork()
                      if(isStart) start()
                  }

          }
    }
    /**
     * onAvailable binds the whole process to the granted network, then calls start() only if
     * isStart is set and the connection is still CONNECTING. A disconnect that arrives first
     * therefore prevents the start. onLost removes the binding and the registration.
     */
    class NetworkCallback(private var isStart:Boolean): ConnectivityManager.NetworkCallback(){

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            ConnectivityManager.setProcessDefaultNetwork(network)
            if(isStart && connectStatus== CONNECT_STATUS.CONNECTING){
                start()
            }

        }
        override fun onLost(network: Network){
            super.onLost(network)
            resetDefaultNetwork()
        }
    }
    /**
     * Undoes setNetworkManager: it clears the process network binding if one is set, then
     * unregisters mCallback. The IllegalArgumentException raised for a callback that is not
     * registered is only printed, so this is harmless to call twice.
     */
    internal fun resetDefaultNetwork(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ConnectivityManager.getProcessDefaultNetwork() != null) {
                ConnectivityManager.setProcessDefaultNetwork(null)
            }
            if(mCallback!=null){
                try {
                    mConnectivityManager?.unregisterNetworkCallback(mCallback)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }
    }




    /**
     * Reports whether Wi-Fi is switched on, not whether it is associated with a network. It needs
     * callbackContext, so setCallBack must have run first.
     */
    private fun isWifiConnected():Boolean{

            val wifi = callbackContext?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            return  wifi.isWifiEnabled
    }
    /**
     * Sends the hello request with the cookie on an io thread and observes the reply on the main
     * thread. A missing API instance is reported as a connect failure with ERROR_OTHER.
     */
    internal fun sendHello() {
        val api = CameraApi().getInstance(ipAddress,port)
        if(api ==null){
            cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_OTHER,null)
            return
        }
        val sendHello = api.hello(cookie).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (CameraConnectionSendHelloResult,CameraConnectionSendHelloError)
    }

    /**
     * Asks the camera to start monitoring with fixed JPEG video and L16 audio parameters. If no
     * API instance exists, the failure is reported through onConnectCamera, not through a monitor
     * callback.
     */
    fun startMonitor(){
        val video = Video("image/jpeg",15,640,360,"16:9")
        val audio = Audio("audio/L16")
        val param = MonitorStartParams(video,audio)
        val start = PostMonitorStart("MonitorStart",param)
        val api = CameraApi().getInstance(ipAddress,port)
        if(api ==null){
            cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_OTHER,null)
            return
        }
        val startMonitor = api.sendMonitorStart(cookie, start).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CameraConnectionStartMonitorResult,CameraConnectionStartMonitorError)
    }

    /**
     * Sends MonitorStop with the cookie. A missing API instance is reported through onStopMonitor
     * as ERROR_OTHER.
     */
    fun stopMonitor(){
       val api = CameraApi().getInstance(ipAddress,port)
        if(api ==null){
            cb?.onStopMonitor(CameraConnectionInterface.RESULT.ERROR_OTHER)
            return
        }
        val stopMonitor = PostMonitorStop()
        val stop =  api.sendMonitorStop(cookie, stopMonitor).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CameraConnectionStopMonitorResult,CameraConnectionStopMonitorError)
    }

    /**
     * Runs only while CONNECTING, so duplicate triggers from connectCamera and NetworkCallback
     * cannot send a second start once the status has moved on. It uses getNormalInstance rather
     * than getInstance, and its request passes no cookie.
     */
    private fun start() {
        if(connectStatus!= CONNECT_STATUS.CONNECTING){
            return
        }
        val startApi = CameraApi().getNormalInstance(ipAddress,port)
        if(startApi ==null){
            cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_OTHER,null)
            return
        }
        // 停止したストリームや要求のエラー(読み出しエラー、HTTPエラー)は届け先がないため、アプリを終了させずログに残す
        RxJavaPlugins.setErrorHandler { e ->
            if (e is UndeliverableException) Log.d("undeliverable", e.cause.toString())
            else Thread.currentThread().uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), e)
        }
        // The global handler above is replaced on every start call and applies to the whole
        // process. It therefore covers the streams and polls opened later, not only this request.
        Log.d("CameraConnection","start.php request start")
        val start = startApi.start()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CameraConnectionStartResult(startApi),CameraConnectionStartError)
    }

    /**
     * Sends a keep-alive every 20 seconds, with the first one after 20 seconds. switchMap cancels
     * a request still in flight when the next tick arrives, and dropped ticks are discarded rather
     * than queued. The subscription is kept in sessionDisposable so stopPeriodicTask can end it.
     */
    internal fun sessionContinue(){
        Log.d("sessionContinue","is called")
        val startApi = CameraApi().getNormalInstance(ipAddress,port)
        if(startApi ==null){
            cb?.onDisconnectCamera(CameraConnectionInterface.RESULT.ERROR_OTHER)
            return
        }
        sessionDisposable = Flowable.interval(20, TimeUnit.SECONDS)
            .switchMap(CameraConnectionSessionContinueRequest(startApi))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureDrop()
            .subscribe(CameraConnectionSessionContinueResult,CameraConnectionSessionContinueError)
    }
    @Deprecated("もうすぐ消す")
    private  fun getJpeg(){
        if(jpegRecvDisposable!=null) return
        val jpegApi = CameraApi().getJpegInstance(ipAddress,port)
        if(jpegApi ==null){
            cb?.onReceiveJpeg(CameraConnectionInterface.RESULT.ERROR_OTHER,null)
            return
        }
        jpegRecvDisposable = Flowable.interval(66,TimeUnit.MILLISECONDS)
            .switchMap(CameraConnectionGetJpegRequest(jpegApi))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureDrop()
            .subscribe(CameraConnectionGetJpegResult,CameraConnectionGetJpegError)
    }

    /**
     * Wraps a streaming response body in an Observable whose emissions come from
     * CameraConnectionEventsSource.
     */
    internal fun events(source: ResponseBody): Observable<ResponseBody> {
        return Observable.create(CameraConnectionEventsSource(source))
    }
    /**
     * Opens the camera's audio stream only if none is held. Reading moves to a new thread rather
     * than the main thread, because the body is consumed as it arrives. stopAudio or
     * stopPeriodicTask must null audioDisposable before a new stream can open.
     */
    fun getAudio(){
        if(audioDisposable!=null) return
        val streamApi = CameraApi().getStreamInstance(ipAddress,port)
        if(streamApi ==null){
            cb?.onReceiveAudio(CameraConnectionInterface.RESULT.ERROR_OTHER,null)
            return
        }
        audioDisposable =  streamApi.getAudio(cookie).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.newThread())
            .flatMap (CameraConnectionGetAudioEvents)
            .doOnNext(CameraConnectionGetAudioReader)
            .subscribe(CameraConnectionGetAudioResult,CameraConnectionGetAudioError)

    }

    /**
     * Same pattern as getAudio for the MJPEG stream. jpegStreamDisposable doubles as the
     * monitoring flag read by isMonitoring.
     */
    fun getJpegStream(){
        if(jpegStreamDisposable!=null) {
            Log.d("getJpegStream", "aleready recvJpeg")
            return
        }
        val streamApi = CameraApi().getStreamInstance(ipAddress, port)
        if (streamApi == null) {
            cb?.onReceiveJpeg(CameraConnectionInterface.RESULT.ERROR_OTHER, null)
            return
        }
        jpegStreamDisposable = streamApi.getMjpeg(cookie).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.newThread())
            .flatMap (CameraConnectionGetJpegStreamEvents)
            .doOnNext(CameraConnectionGetJpegStreamReader)
            .subscribe(CameraConnectionGetJpegStreamResult, CameraConnectionGetJpegStreamError)

    }

    /**
     * Forwards startNum and reqCount unchanged as GetMediaInfoParam and sends them with the
     * cookie.
     */
    fun getMediaInfo(startNum:Int,reqCount:Int){
        val api = CameraApi().getInstance(ipAddress,port)
        if(api == null){
            cb?.onGetMediaInfo(CameraConnectionInterface.RESULT.ERROR_OTHER,null)
            return
        }
        val param = GetMediaInfoParam(startNum, reqCount)
        val req = GetMediaInfo("GetMediaInfo",param)
        val get = api.GetMediaInfo(cookie,req).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CameraConnectionGetMediaInfoResult,CameraConnectionGetMediaInfoError)
    }
    /**
     * Refuses while a Wide repeat is active. Otherwise it sends one Tele command at once, then
     * repeats the same command every 300 ms until teleEnd. A second call replaces the running
     * repeat rather than adding another. With no API instance it returns silently.
     */
    fun teleStart(){
        val api = CameraApi().getInstance(ipAddress,port)
        if(api ==null) return
        val ctrl = Ctrl("Tele")
        val camCtrl = CamCtrl("SetCamCtrl",ctrl)
        if(zoomCtrl!=null) {
            if (!zoomCtrl!!.isDisposed) return
        }
        val start = api.SetCamCtrl(cookie,camCtrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CameraConnectionTeleStartResult,CameraConnectionTeleStartError)

        // Disposing first keeps at most one Tele repeat alive when teleStart is called again.
        teleCtrl?.dispose()
        teleCtrl= Flowable.interval(300,TimeUnit.MILLISECONDS)
            .switchMap(CameraConnectionTeleStartRequest(api,camCtrl))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureDrop()
            .subscribe(CameraConnectionTeleStartRepeatResult,CameraConnectionTeleStartRepeatError)
    }
    /**
     * Refuses while a Tele repeat is active. Unlike teleStart, it sends no immediate command, so
     * the first Wide goes out when the interval first ticks after 300 ms.
     */
    fun wideStart(){
        val api = CameraApi().getInstance(ipAddress,port)
        if(api ==null) return
        val ctrl = Ctrl("Wide")
        val camCtrl = CamCtrl("SetCamCtrl",ctrl)

        if(teleCtrl!=null) {
            if(!teleCtrl!!.isDisposed) return
        }
        zoomCtrl?.dispose()
        zoomCtrl= Flowable.interval(300, TimeUnit.MILLISECONDS)
            .switchMap(CameraConnectionWideStartRequest(api,camCtrl))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureDrop()
            .subscribe(CameraConnectionWideStartResult,CameraConnectionWideStartError)
    }
    /**
     * Does nothing unless a Tele repeat exists. When an API instance is available, it stops the
     * repeat and sends TeleEnd. Without one, the repeat keeps running and teleCtrl stays set.
     */
    fun teleEnd(){
        if(teleCtrl ==null) return
        val api = CameraApi().getInstance(ipAddress,port)
        if(api !=null){
            teleCtrl?.dispose()
            teleCtrl = null
            val ctrl = Ctrl("TeleEnd")
            val camCtrl = CamCtrl("SetCamCtrl",ctrl)
            val end = api.SetCamCtrl(cookie,camCtrl).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CameraConnectionTeleEndResult,CameraConnectionTeleEndError)
        }
    }
    /**
     * Mirror of teleEnd for the Wide repeat held in zoomCtrl, ending with WideEnd.
     */
    fun wideEnd(){
        if(zoomCtrl ==null) return
        val api = CameraApi().getInstance(ipAddress,port)
        if(api !=null){
            zoomCtrl?.dispose()
            zoomCtrl = null
            val ctrl = Ctrl("WideEnd")
            val camCtrl = CamCtrl("SetCamCtrl",ctrl)
            val end = api.SetCamCtrl(cookie,camCtrl).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CameraConnectionWideEndResult,CameraConnectionWideEndError)
        }
    }
    /**
     * snapShot, recStart and recStop each send a single SetCamCtrl command and report nothing when
     * no API instance exists.
     */
    fun snapShot(){
        val api = CameraApi().getInstance(ipAddress,port)
        if(api !=null){
            val ctrl = Ctrl("Snapshot")
            val camCtrl = CamCtrl("SetCamCtrl",ctrl)
            val snap = api.SetCamCtrl(cookie,camCtrl).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CameraConnectionSnapShotResult,CameraConnectionSnapShotError)
        }
    }
    fun recStart(){
        val api = CameraApi().getInstance(ipAddress,port)
        if(api !=null){
            val ctrl = Ctrl("RecStart")
            val camCtrl = CamCtrl("SetCamCtrl",ctrl)
            val rec = api.SetCamCtrl(cookie,camCtrl).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CameraConnectionRecStartResult,CameraConnectionRecStartError)
        }
    }
    fun recStop(){
        val api = CameraApi().getInstance(ipAddress,port)
        if(api !=null){
            val ctrl = Ctrl("RecStop")
            val camCtrl = CamCtrl("SetCamCtrl",ctrl)
            val rec = api.SetCamCtrl(cookie,camCtrl).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CameraConnectionRecStopResult,CameraConnectionRecStopError)
        }
    }
    /**
     * Returns the last stored status; this object only reads cameraStatus and never assigns it.
     */
    fun getCurrentCameraStatus():ResponseStatus?{
       return cameraStatus
    }

    /**
     * Streams status pushes instead of polling. It stores its subscription in
     * statusRecvDisposable, the field getCameraStatus also uses, so stopPeriodicTask ends
     * whichever of the two was assigned last.
     */
    internal fun getCameraStatusStream() {
        val streamApi = CameraApi().getStreamInstance(ipAddress, port)
        if (streamApi == null) {
            cb?.onCameraStatus(CameraConnectionInterface.RESULT.ERROR_OTHER, null)
            return
        }
        statusRecvDisposable = streamApi.getCamStatusStream(cookie).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.newThread())
            .flatMap(CameraConnectionGetCameraStatusStreamEvents)
            .doOnNext(CameraConnectionGetCameraStatusStreamReader)
            .subscribe(CameraConnectionGetCameraStatusStreamResult, CameraConnectionGetCameraStatusStreamError)
    }

    /**
     * Polls GetCamStatus once per second, with the first poll after one second. switchMap cancels
     * an unanswered poll when the next tick fires.
     */
    fun getCameraStatus(){
        val api = CameraApi().getInstance(ipAddress,port)
        if(api ==null){
            cb?.onCameraStatus(CameraConnectionInterface.RESULT.ERROR_OTHER,null)
            return
        }
        val camStat = CameraStatus("GetCamStatus")
        statusRecvDisposable =  Flowable.interval(1,TimeUnit.SECONDS)
            .switchMap(CameraConnectionGetCameraStatusRequest(api,camStat))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureDrop()
                .subscribe(CameraConnectionGetCameraStatusResult,CameraConnectionGetCameraStatusError)
    }
    /**
     * True from getJpegStream until stopJpegStream or stopPeriodicTask; audio state is not
     * considered.
     */
    fun isMonitoring():Boolean{
        return (jpegStreamDisposable!=null)
    }

    /**
     * Each stream is guarded by its own field, so repeated calls open no second stream of either
     * kind.
     */
    fun startMonitorRecv(){
        if(D)Log.d("startMonitor","called")
        getJpegStream()
        getAudio()
    }

    fun stopJpegStream() {
        jpegStreamDisposable?.dispose()
        jpegStreamDisposable=null
    }
    fun stopAudio() {
        audioDisposable?.dispose()
        audioDisposable=null
    }

    /**
     * Uses the normal API instance and the current cookie. A missing instance is reported as a
     * disconnect failure with ERROR_OTHER.
     */
    private fun sessionFinish() {
        val api = CameraApi().getNormalInstance(ipAddress,port)
        if(api ==null){
            cb?.onDisconnectCamera(CameraConnectionInterface.RESULT.ERROR_OTHER)
            return
        }
        api.sessionFinish(cookie).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CameraConnectionSessionFinishResult,CameraConnectionSessionFinishError)

    }
    /**
     * Adopts the saved address, port and cookie first, so sessionFinish and the download cancel
     * target that session. A null cookie becomes empty.
     */
    fun disconnect(infoCamera: CameraConnectInfo){
        ipAddress = infoCamera.ip
        port =infoCamera.port
        cookie = infoCamera.cookie.orEmpty()
        disconnect()
    }

    /**
     * Stops all periodic work and streams, then drops the Wi-Fi request. It clears helloInfo,
     * marks the connection DISCONNECT, ends the session on the camera, and asks any running
     * download to cancel.
     */
    fun disconnect(){
        Log.d("disconnect","called")
        stopPeriodicTask()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mConnectivityManager?.unregisterNetworkCallback(mCallback)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        helloInfo = null
        // Setting DISCONNECT before sessionFinish means a late NetworkCallback.onAvailable, or a
        // start() call, sees a status other than CONNECTING and does not reconnect.
        connectStatus = CONNECT_STATUS.DISCONNECT
        sessionFinish()
        stopDownload()
    }
    /**
     * Disposes and nulls every Disposable field, including the stream guards, so each can be
     * started again. It also stops GPS reading and sending. The Wi-Fi request and the download
     * service are left alone.
     */
    internal fun stopPeriodicTask(){
        zoomCtrl?.dispose()
        zoomCtrl = null
        teleCtrl?.dispose()
        teleCtrl = null
        jpegRecvDisposable?.dispose()
        jpegRecvDisposable = null
        statusRecvDisposable?.dispose()
        statusRecvDisposable =null
        sessionDisposable?.dispose()
        sessionDisposable  =null
        markerDisposable?.dispose()
        markerDisposable  =null
        audioDisposable?.dispose()
        audioDisposable = null
        jpegStreamDisposable?.dispose()
        jpegStreamDisposable = null
        stopGetGpsInfo()
    }

    /**
     * Builds a single MarkerArgs with the given tid and null for its other two arguments. It sends
     * that as a one-element putmk request; without an API instance it returns silently.
     */
    fun putMarker(tid:Int){
        val array = ArrayList<MarkerArgs>()
        val markerArgs = MarkerArgs(tid, null, null)
        array.add(markerArgs)
         val put = PutMarker(1,"putmk",array)
        val api = CameraApi().getInstance(ipAddress, port)
        if(api != null) {
            val markerDisposable = api.putMarker(cookie, put).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CameraConnectionPutMarkerResult, CameraConnectionPutMarkerError)
        }
    }

    /**
     * Requests the total media count with the cookie. A missing API instance is reported through
     * onMediaTotal as ERROR_OTHER.
     */
    fun getMediaTotal(){
        val api = CameraApi().getInstance(ipAddress,port)
        if(api ==null){
            cb?.onMediaTotal(CameraConnectionInterface.RESULT.ERROR_OTHER,null)
            return
        }
        val total = GetMediaTotal("GetMediaTotal")
        val totalDisposable = api.getMediaTotal(cookie,total).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CameraConnectionGetMediaTotalResult,CameraConnectionGetMediaTotalError)
    }

    /**
     * Translates the mode to its camera string and passes that same string to the result handler,
     * so the reply can be matched to the mode requested.
     */
    fun setCameraMode(mode: CAMERA_MODE){
        Log.d("setCamMode called",mode.toString())
        val api = CameraApi().getInstance(ipAddress,port)
        if(api ==null){
            cb?.onSetCamMode(CameraConnectionInterface.RESULT.ERROR_OTHER,null)
            return
        }
        val modeStr= when(mode) {
            CAMERA_MODE.STILL->{ "ModeStillImageIndex"}
            CAMERA_MODE.MONITOR->{ "ModeMonitor"}
            CAMERA_MODE.MONITOR_MP4->{ "ModeMonitorMP4Rec"}
            CAMERA_MODE.VIDEO->{ "ModeVideoIndex"}
            CAMERA_MODE.MP4->{ "ModeVideoIndexMP4"}
        }

        val camCtrl = Ctrl(modeStr)
        val ctrl = CamCtrl("SetCamCtrl",camCtrl)
        api.SetCamCtrl(cookie,ctrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CameraConnectionSetCameraModeResult(modeStr),CameraConnectionSetCameraModeError)
    }

    /**
     * Uses the normal API instance and passes index to both handlers, so each thumbnail reply or
     * error can be matched to its request.
     */
    fun getThumbnail(index:Int){
        val api = CameraApi().getNormalInstance(ipAddress,port)
        if(api ==null){
            cb?.onGetThumbnail(CameraConnectionInterface.RESULT.ERROR_OTHER,index,null)
            return
        }
        val get = api.getThumbnail(cookie,index).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (CameraConnectionGetThumbnailResult(index),CameraConnectionGetThumbnailError(index))
    }

    /**
     * Returns false when no download service was started. Otherwise it sends a Message whose
     * bundle sets KEY_DOWNLOADCANCEL and returns true, whether or not mServiceMessenger is set.
     */
    fun stopDownload():Boolean{
        if(downloadServiceIntent == null) return false
        val msg = Message()
        val data = Bundle()
        data.putBoolean(KEY_DOWNLOADCANCEL,true)
        msg.data = data
        mServiceMessenger?.send(msg)
        return true

    }
    /**
     * Allows one download at a time: while downloadServiceIntent is set, it returns false.
     * Otherwise it resets the scan list, binds to DownloadService, and starts it with the session
     * details, the target list and a reply Messenger. Replies arrive in ResponseHandler, which
     * stops the service when a terminal status arrives.
     */
    fun startDownload(context:Context, target:ArrayList<DownloadInfo>):Boolean{
        mediaScannedList = ArrayList<MediaScanInfo?>()
        downloadContext = context
        this.context =context
        if(downloadServiceIntent ==null) {
            downloadServiceIntent = Intent(downloadContext, DownloadService::class.java)
            mSelfMessenger = Messenger(ResponseHandler())
            mConnection = CameraConnectionStartDownloadConnection()
            downloadContext?.bindService(downloadServiceIntent, mConnection!!, BIND_AUTO_CREATE)
            // The extras are added after bindService but before startService, so the started
            // service receives them in its start intent.
            downloadServiceIntent.apply {
                this?.putExtra(KEY_MESSAGE, MESSAGE_START)
                this?.putExtra(KEY_COOKIE, cookie)
                this?.putExtra(KEY_URI, ipAddress)
                this?.putExtra(KEY_PORT, port)
                this?.putExtra(KEY_SESSION_PATH,sessionPath)
                this?.putExtra(KEY_TARGET, target)
                this?.putExtra("MESSENGER", Messenger(ResponseHandler()))
            }
            downloadContext?.startService(downloadServiceIntent)
        }else{
            Log.d("CameraConnection","download service already working")
            return false
        }

        return true
    }


    /**
     * Stores the location module, the interval and the display type, and starts local GPS reading
     * when enable is set. It then sends SetCamCtrlLocation to the camera. The result handler
     * receives enable, interval and disptype so it can act on them.
     */
    fun startLocation(enable:Boolean,interval:Long,disptype:Int,locationmodule: LocationModule?){
        val locParam = StartLocationParam(enable)
        val start = StartLocation("SetCamCtrlLocation",locParam)
        val api = CameraApi().getInstance(ipAddress,port)
        locMod = locationmodule
        mgps_interval =interval
        mgps_disp_type =disptype
        // GPS is started before the API check, so local reading begins even when the camera
        // request cannot be sent.
        if(enable){
            startGetGpsInfo()
        }
        if(api ==null){
            cb?.onSetCamCtrlLocationResult(CameraConnectionInterface.RESULT.ERROR_OTHER)
            return
        }
        api.startLocationCtrl(cookie,start).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CameraConnectionStartLocationResult(enable,interval,disptype),CameraConnectionStartLocationError)

    }

    /**
     * Sends only the disable request to the camera. Local GPS reading and sending stop through
     * stopSendLocation or stopGetGpsInfo.
     */
    fun stopLocation(){
        val locParam = StartLocationParam(false)
        val stop = StartLocation("SetCamCtrlLocation",locParam)
        val api = CameraApi().getInstance(ipAddress,port)
        if(api ==null){
            cb?.onSetCamCtrlLocationResult(CameraConnectionInterface.RESULT.ERROR_OTHER)
            return
        }
        api.startLocationCtrl(cookie,stop).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CameraConnectionStopLocationResult,CameraConnectionStopLocationError)

    }
    fun getGpsState():GPS_STATE{
        return gps_state
    }

    private fun startSendLocation(interval: Long){
        startGetGpsInfo()
        gpsSendDisposable?.dispose()
        gpsSendDisposable = null
        val locApi = CameraApi().getInstance(ipAddress,port)
        if(locApi!=null){
            gpsSendDisposable = Flowable.interval(interval,TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .onBackpressureDrop()
                .subscribe(CameraConnectionStartSendLocationTick(locApi))
        }
    }
    /**
     * Sends one location update; nothing happens without a location module or an API instance. Any
     * running send subscription is cancelled first. With a valid fix, it stamps disptype into
     * locationInfo and sends its fields. Without one, it sends an invalid payload so the camera
     * still gets the display type. The interval and API instance are passed to the success
     * handler.
     */
    internal fun sendLocation(interval: Long,disptype:Int){
        if(locMod == null) return
        gpsSendDisposable?.dispose()
        gpsSendDisposable = null
        val locApi = CameraApi().getInstance(ipAddress,port)
        if(locApi!=null ) {
            if (locationValid) {
                locationInfo!!.disptype = disptype
                val valid = locationInfo!!.isValid
                val latitude = locationInfo!!.latitude
                val longitude = locationInfo!!.longitude
                val altitude = locationInfo!!.altitude
                val speed = locationInfo!!.speed
                val course = locationInfo!!.course
                val ntype = locationInfo!!.disptype

                val  locParam = SendLocationParam(valid, latitude, longitude, altitude, speed, course, ntype)
                val cam = SetCamLocation("SetLocation",locParam)
                if(D) Log.d("一発目",""+cam)
                locApi.sendLocation(cookie, cam).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CameraConnectionSendLocationResult(interval,locApi), CameraConnectionSendLocationError)
            } else {
                // The valid flag is false and every coordinate, altitude, speed and course value
                // is zero; only disptype carries over.
                val  invalidLocParam = SendLocationParam(false, 0.0, 0.0, 0,0.0f, 0.0f, disptype)
                val invalidCam = SetCamLocation("SetLocation",invalidLocParam)
                locApi.sendLocation(cookie, invalidCam).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CameraConnectionSendLocationInvalidResult, CameraConnectionSendLocationInvalidError)
            }
        }
    }
    /**
     * Cancels the running send subscription, then restarts sending with the new interval and
     * display type through sendLocation.
     */
    fun changeSendLocationParam(newInterval:Long,disptype:Int){
        gpsSendDisposable?.dispose()
        if(D) Log.d("changeSendLocationParam","$newInterval:$disptype")
        sendLocation(newInterval,disptype)
    }
    /**
     * Stops local reading and sending only; the camera is not told, unlike stopLocation.
     */
    fun stopSendLocation(){
        stopGetGpsInfo()
    }
    /**
     * Marks the state UNPOSITIONED before the module starts, so getGpsState reports that until a
     * listener changes it. Nothing starts while locMod is null.
     */
    private fun startGetGpsInfo(){
        gps_state = GPS_STATE.UNPOSITIONED
        if(D) Log.d("startGetGpsInfo","start")
        locMod?.start(CameraConnectionStartGetGpsInfoListener())
    }
    /**
     * Also called from stopPeriodicTask, so a disconnect always leaves gps_state at OFF and
     * sending cancelled.
     */
    internal fun stopGetGpsInfo(){
        Log.d("stopGetGpsInfo","")
        locMod?.stop()
        gpsSendDisposable?.dispose()
        gpsSendDisposable=null
        gps_state = GPS_STATE.OFF
    }

    /**
     * Maps the light mode to its camera string and sends SetCamAutoCtrl; without an API instance
     * it returns silently.
     */
    fun setCamAutoCtrl(mode:CAM_AUTO_CTRL){
        val locApi = CameraApi().getInstance(ipAddress,port)
        if(locApi!= null) {
            val shiteiMode = when (mode) {
                CAM_AUTO_CTRL.LIGHT_ON -> {
                    "ON"
                }
                CAM_AUTO_CTRL.LIGHT_OFF -> {
                    "OFF"
                }
                CAM_AUTO_CTRL.LIGHT_AUTO -> {
                    "AUTO"
                }
            }
            val param = SetCamAutoCtrlParam(shiteiMode)
            val ctrl = SetCamAutoCtrl("SetCamAutoCtrl",param)
            locApi.SetCamAutoCtrl(cookie, ctrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CameraConnectionSetCamAutoCtrlResult, CameraConnectionSetCamAutoCtrlError)
        }
    }
    /**
     * Sends the recording mode as a SetCamCtrl mode change, using the strings shown for REC_MODE.
     */
    fun setCamRecMode(mode:REC_MODE){
        val locApi = CameraApi().getInstance(ipAddress,port)
        if(locApi!= null) {
            val shiteiMode = when (mode) {
                REC_MODE.AVCHD -> {
                    "ModeMonitor"
                }
                REC_MODE.MP4 -> {
                    "ModeMonitorMP4Rec"
                }
            }
            val ctrl = Ctrl(shiteiMode)
            val camCtrl = CamCtrl("SetCamCtrl",ctrl)
            locApi.SetCamCtrl(cookie, camCtrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CameraConnectionSetCamRecModeResult, CameraConnectionSetCamRecModeError)
        }
    }

    fun getMediaScannedList(): ArrayList<MediaScanInfo?>?{
        return mediaScannedList
    }
    fun getCookie() :String{
        return cookie
    }
    fun getIpAddress() :String{
        return ipAddress
    }
    fun getPort() :String{
        return port
    }


    /**
     * Created with Handler(), which binds to the looper of the thread running startDownload. Every
     * message carrying a DownloadStatusInfo is stored and forwarded through cb. On DOWNLOADED,
     * CANCELED, ERROR or SIZE_ERROR, the service is unbound and stopped while serviceConnected is
     * true. downloadServiceIntent is cleared only when stopService reports success.
     */
    private class ResponseHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if(msg.data!=null) {
                val data = msg.data
                if(data.getSerializable(KEY_DOWNLOADSTATUS) is DownloadStatusInfo) {
                    downloadStatusInfo = data.getSerializable(KEY_DOWNLOADSTATUS) as DownloadStatusInfo?
                    cb?.onDownloadInfo(CameraConnectionInterface.RESULT.SUCCESS, downloadStatusInfo)
                    if (downloadStatusInfo?.status == DOWNLOAD_STATUS.DOWNLOADED || downloadStatusInfo?.status == DOWNLOAD_STATUS.CANCELED || downloadStatusInfo?.status == DOWNLOAD_STATUS.ERROR || downloadStatusInfo?.status == DOWNLOAD_STATUS.SIZE_ERROR) {
                        if (downloadServiceIntent != null) {
                            Log.d("service", "stopさせた")
                            if (serviceConnected) {
                                if(mConnection!=null)downloadContext?.unbindService(mConnection!!)
                                if (downloadContext!!.stopService(downloadServiceIntent)) {
                                    downloadServiceIntent = null
                                    serviceConnected = false
                                }
                            }

                        }
                    }
                }
                // Each scan-completed message appends one entry with its index. A missing uri
                // still appends null, so the list length matches the number of messages.
                if(data.containsKey(KEY_MEDIA_SCAN_COMPLETED)){
                    var id:MediaScanInfo? = null
                    val uri  = data.getString(KEY_MEDIA_SCAN_COMPLETED)
                    val index = data.getInt(KEY_MEDIA_SCAN_INDEX)
                    if(uri!=null) id =MediaScanInfo(index,uri)
                    mediaScannedList?.add(id)
                }
            }

        }
    }

    /**
     * Builds a Basic authorization value from the stored preference. For example, a stored "a:b"
     * becomes "Basic YTpi".
     */
    internal fun getUserPassParam(): String {
        return "Basic "+getUserPass()
    }

    /**
     * Reads the HTTP auth preference through preferenceContext. setPreferenceContext must have
     * been called first, or the !! dereference throws.
     */
    private fun getUserPass(): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(preferenceContext)
        var auth = ""
        if(prefs !=null ) {
            val key = preferenceContext!!.getString(R.string.KEY_PREF_HTTP_AUTH)
            val value = prefs.getString(key , "") as String
            auth = base64Encode(value)
        }
        return auth
    }

    /**
     * Encodes the UTF-8 bytes of str. Before API 26, android.util.Base64 with NO_WRAP is used, so
     * neither branch adds line breaks and both give the same text.
     */
    private fun base64Encode(str: String): String {
        val result =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                var bs = Base64.getEncoder().encodeToString(str.toByteArray())
                bs
        } else {
            android.util.Base64.encodeToString(str.toByteArray(),android.util.Base64.NO_WRAP)
        }
        return result
    }


    /**
     * Supplies the context that getUserPass reads preferences and the auth key resource from.
     */
    fun setPreferenceContext(context: Context){
        preferenceContext = context
    }
}
