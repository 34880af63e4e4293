/*
 * Runs a bound foreground service that copies a list of videos and pictures from a camera's web
 * API into shared storage, one file at a time. onStartCommand stores the connection data and the
 * DownloadInfo list, starts a 20-second session keep-alive and calls startTransfer on the first
 * entry. DownloadServiceStartTransferResult then polls the camera until that file is ready and
 * calls download, which writes the body to disk. onCompleted is reached through the media scan, or
 * directly on Android Q and later; it advances currentDlNum and starts the next file. Status
 * reaches the client through changeStatus and the Messenger from the start intent.
 */
package com.renvetro.everio_sync_v4

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.renvetro.everio_sync_v4.middle.webapi.AvTransferParam
import com.renvetro.everio_sync_v4.middle.webapi.CancelAvTransfer
import com.renvetro.everio_sync_v4.middle.webapi.StartAvTransfer
import com.renvetro.everio_sync_v4.platform.media.MediaScanner
import com.renvetro.everio_sync_v4.platform.storage.ExternalStorage
import com.renvetro.everio_sync_v4.platform.storage.ExternalStorageExporter

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.MessageFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import okhttp3.ResponseBody

import okio.Buffer

/**
 * Prefix for every key below, so the extras and bundle entries carry this class's fully qualified
 * name and cannot clash with other keys in the same Intent or Message.
 */
val BASE = DownloadService::class.java.name
val KEY_MESSAGE = "$BASE.KEY_MESSAGE"
val KEY_URI = "$BASE.KEY_URI"
val KEY_PORT = "$BASE.KEY_PORT"
val KEY_SESSION_PATH = "$BASE.KEY_SESSION_PATH"
val KEY_COOKIE = "$BASE.KEY_COOKIE"
/**
 * Intent extra holding the ArrayList of DownloadInfo to fetch, in the order the entries are
 * downloaded.
 */
val KEY_TARGET = "$BASE.KEY_TARGET"
/**
 * Bundle key for the DownloadStatusInfo that changeStatus sends to the client.
 */
val KEY_DOWNLOADSTATUS = "$BASE.KEY_DOWNLOADSTATUS"
/**
 * Boolean in a Message to RequestHandler; only a true value triggers the cancel path.
 */
val KEY_DOWNLOADCANCEL = "$BASE.KEY_DOWNLOADCANCEL"
/**
 * Both media-scan keys go out together from onCompleted: the scanned or MediaStore URI string and
 * the camera index of the finished entry.
 */
val KEY_MEDIA_SCAN_COMPLETED = "$BASE.KEY_MEDIA_SCAN_COMPLETED"
val KEY_MEDIA_SCAN_INDEX = "$BASE.KEY_MEDIA_SCAN_INDEX"
/**
 * Command value that onStartCommand compares KEY_MESSAGE against; the setter is private, so other
 * files can read it but not change it.
 */
var MESSAGE_START = 1
    private set
/**
 * Relative target folders; download picks one by DOWNLOAD_KIND, and
 * writeResponseBodyToDiskForMediaStore compares the path with MOVIE_DIR by value to choose the
 * video or picture MediaStore setup.
 */
internal var MOVIE_DIR = "Movies/JVC_VID"
internal var PICTURE_DIR = "Pictures/JVC_IMG"

class DownloadService : Service(), MediaScanner.Callback {

    /**
     * Set from the start intent in onStartCommand; every later method indexes it with
     * currentDlNum, so it must be filled before any transfer, status or scan callback runs.
     */
    lateinit var dlInfoList: ArrayList<DownloadInfo>
    /**
     * Index of the entry being transferred, which is also the count of finished entries reported
     * as completedNum; reset to zero on each start command and raised only in onCompleted.
     */
    var currentDlNum = 0

    /**
     * Folder and name of the current file; download sets them inside its worker-thread map and
     * reads them again on the main thread in its success handler to find the file for the media
     * scan.
     */
    private var path: String = ""
    private var filename: String = ""

    /**
     * Connection data copied from the start intent; url and port select the camera API instance,
     * and cookie and sessionPath go with every request.
     */
    var url = ""
    var port = ""
    var cookie = ""
    var sessionPath = ""
    /**
     * changeStatus changes these fields in place, then compares them to beforedownloadStatusInfo
     * to decide whether the client needs a message.
     */
    var downloadStatusInfo: DownloadStatusInfo =
        DownloadStatusInfo(DOWNLOAD_STATUS.INIT, 0, 0, 0)
    var beforedownloadStatusInfo: DownloadStatusInfo =
        DownloadStatusInfo(DOWNLOAD_STATUS.INIT, 0, 0, 0)
    /**
     * Each disposable is kept so that cancel, completion, errors and onDestroy can stop that
     * stream; statusDisp is assigned by DownloadServiceStartTransferResult while it polls.
     */
    var downloadDisp: Disposable? = null
    var statusDisp: Disposable? = null
    var sessionContinueDisposable: Disposable? = null
    var notifyAppDisp: Disposable? = null
    var mediaScanner: MediaScanner? = null

    /**
     * Wraps RequestHandler and is created in onCreate; onBind hands out its binder, so clients
     * send cancel requests through it.
     */
    private var mServiceMessenger: Messenger? = null
    // 状態を知らせるクライアント(CameraConnection)のメッセンジャー
    private var mClientMessenger: Messenger? = null

    /**
     * Handles client messages on the looper it was created with, the main thread in onCreate, and
     * acts only on a cancel request.
     */
    internal inner class RequestHandler : Handler() {
        val service get() = this@DownloadService

        override fun handleMessage(msg: Message) {
            if (msg.data != null && msg.data.getBoolean(KEY_DOWNLOADCANCEL)) {
                // Cancel uses the url and port from the last start command; if getInstance returns
                // null, nothing is disposed and nothing is sent.
                CameraApi().getInstance(url, port)?.let {
                    // Local streams stop before the camera is asked to cancel, so no later status
                    // poll or download result can overwrite the CANCELED status set by the result
                    // handler; the keep-alive keeps running until that handler sees a 200.
                    downloadDisp?.dispose()
                    downloadDisp = null
                    statusDisp?.dispose()
                    statusDisp = null
                    notifyAppDisp?.dispose()
                    notifyAppDisp = null
                    it.CancelAvTransfer(cookie, CancelAvTransfer("CancelAvTransfer"))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            DownloadServiceRequestHandlerHandleMessageResult(this),
                            DownloadServiceRequestHandlerHandleMessageError
                        )
                }
            }
        }
    }

    /**
     * Binding moves the service into the foreground with a silent ongoing notification, then
     * returns the messenger binder used for cancel requests.
     */
    override fun onBind(intent: Intent?): IBinder? {
        // Stays empty below Android O, where NotificationCompat ignores the channel id.
        var channelId = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知チャネルを作成
            channelId = createNotificationChannel(
                "DownloadChannel",
                this.getString(R.string.SS38)
            )
        }
        // ここでフォアグランドサービスを処理するための通知を作成、表示する
        startForeground(
            101,
            NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.icon_statusbar)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentTitle(this.getString(R.string.SS38))
                .build()
        )
        // The messenger was created in onCreate, which the system calls before any onBind.
        return mServiceMessenger?.binder
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_NONE
        )
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            chan
        )
        return channelId
    }

    override fun onCreate() {
        super.onCreate()
        // A Handler built here with no looper argument uses the main looper, the same thread the
        // Rx chains observe on, so the shared fields are touched from one thread.
        mServiceMessenger = Messenger(RequestHandler())
        // The scanner calls back into onCompleted for files written below Android Q.
        mediaScanner = MediaScanner(applicationContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("DLS", "onDestory called")
        // Stops all four Rx streams so no timer or network callback runs against the destroyed
        // service.
        sessionContinueDisposable?.dispose()
        sessionContinueDisposable = null
        notifyAppDisp?.dispose()
        notifyAppDisp = null
        downloadDisp?.dispose()
        downloadDisp = null
        statusDisp?.dispose()
        statusDisp = null
    }

    /**
     * セッション保持
     */
    private fun sessionContinue() {
        // Starts a keep-alive that calls sessionContinue every 20 seconds until disposed.
        // download's handlers stop it when a file finishes or fails, and onCompleted starts a new
        // one before the next file.
        Log.d("sessionContinue", "is called")
        val cameraApi = CameraApi().getNormalInstance(url, port)
        // A null from getNormalInstance ends the run with ERROR and starts no keep-alive.
        if (cameraApi == null) {
            changeStatus(DOWNLOAD_STATUS.ERROR, 0, 0, 0)
            return
        }
        // The first request goes out 20 seconds after subscription, not at once. switchMap drops
        // an unanswered request when the next tick arrives, and onBackpressureDrop discards ticks
        // the chain cannot take.
        sessionContinueDisposable = Flowable.interval(20, TimeUnit.SECONDS)
            .switchMap { cameraApi.sessionContinue(cookie, sessionPath) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureDrop()
            .subscribe({
                Log.d("DLS sessionContinue", it.message())
                when {
                    // Only HTTP 200 keeps the session; any other code ends the keep-alive, reports
                    // ERROR and stops the service.
                    it.code() == 200 -> {
                        // do nothing
                    }
                    else -> {
                        sessionContinueDisposable?.dispose()
                        sessionContinueDisposable = null
                        changeStatus(DOWNLOAD_STATUS.ERROR, 0, 0, 0)
                        stopSelf()
                        Log.d("DLS continue", "ng" + it.code().toString())
                    }
                }

            }, {
                // A network error ends the keep-alive and reports ERROR, but unlike a bad code it
                // does not call stopSelf.
                sessionContinueDisposable?.dispose()
                sessionContinueDisposable = null
                changeStatus(DOWNLOAD_STATUS.ERROR, 0, 0, 0)
                if (it != null) {
                    it.message?.let { it1 -> Log.e("DLS sessionContinue", it1) }
                }
            })
    }

    /**
     * Expects an intent carrying KEY_MESSAGE, the connection extras, KEY_TARGET and a Messenger
     * under "MESSENGER"; with a null intent the old fields stay as they are.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start command restarts numbering from the first entry of the new list.
        currentDlNum = 0
        super.onStartCommand(intent, flags, startId)
        var cmd = -1
        intent?.let {

            cmd = it.getIntExtra(
                KEY_MESSAGE,
                -1
            )
            url = it.getStringExtra(KEY_URI)
            port = it.getStringExtra(KEY_PORT)
            sessionPath = it.getStringExtra(KEY_SESSION_PATH)
            cookie = it.getStringExtra(KEY_COOKIE)
            dlInfoList = it.getSerializableExtra(KEY_TARGET) as ArrayList<DownloadInfo>
            // The client's Messenger; every status and media-scan message goes to it, and the
            // null-safe send drops messages while none is set.
            mClientMessenger = it.extras?.get("MESSENGER") as Messenger
        }
        if (cmd == MESSAGE_START) {
            // Keep-alive first, then the first transfer; both read the url, port and cookie set
            // just above.
            sessionContinue()
            downloadFiles(dlInfoList)
            // The tick consumer ignores every value; the subscription is only disposed on cancel
            // and destroy.
            notifyAppDisp = Flowable.interval(500, TimeUnit.MICROSECONDS)
                .subscribe(DownloadServiceOnStartCommandTick)
        }
        // A sticky restart delivers a null intent, which leaves cmd at -1 and starts nothing.
        return Service.START_STICKY
    }

    private fun downloadFiles(dlInfo: ArrayList<DownloadInfo>) {
        // Starts only the entry at currentDlNum, which is 0 here; onCompleted starts each
        // following entry after the previous one is stored. With an empty list the index lookup
        // throws IndexOutOfBoundsException.
        startTransfer(dlInfo[currentDlNum])
    }

    /**
     * Each non-null argument overwrites its field and a null leaves it as it was, so download's
     * progress updates can pass null for completedNum. A message goes to the client only when the
     * result differs from the previous snapshot, so repeated identical polls send nothing.
     */
    internal fun changeStatus(
        status: DOWNLOAD_STATUS?,
        progress: Int?,
        totalNum: Int?,
        completedNum: Int?
    ) {
        status?.let { downloadStatusInfo.status = it }
        progress?.let { downloadStatusInfo.progress = it }
        totalNum?.let { downloadStatusInfo.totalNum = it }
        completedNum?.let { downloadStatusInfo.completedNum = it }
        if (beforedownloadStatusInfo != downloadStatusInfo) {
            val message = Message()
            val bundle = Bundle()
            bundle.putSerializable(
                KEY_DOWNLOADSTATUS,
                downloadStatusInfo
            )
            message.data = bundle
            mClientMessenger?.send(message)
        }
        // The snapshot must be a copy: keeping the same object would make the next comparison see
        // the in-place changes on both sides.
        beforedownloadStatusInfo = downloadStatusInfo.copy()
    }

    /**
     * Asks the camera to prepare one entry and reports TRANSCODING with completedNum equal to
     * currentDlNum, for example 0 of 3 for the first of three files.
     */
    private fun startTransfer(dlInfo: DownloadInfo) {
        changeStatus(DOWNLOAD_STATUS.TRANSCODING, 0, dlInfoList.size, currentDlNum)
        // Shared with the result consumer so that a ready status starts only one download per
        // entry, even if more poll replies say ready.
        val transfered = AtomicReference<Boolean?>(false)
        // Drops any status polling left from the previous entry before the result consumer starts
        // new polling.
        statusDisp?.dispose()
        statusDisp = null
        val cameraApi = CameraApi().getInstance(url, port)
        if (cameraApi == null) {
            changeStatus(DOWNLOAD_STATUS.ERROR, 0, dlInfoList.size, currentDlNum)
            return
        }
        // The request carries the entry's type, index, start, duration, reduced and resolution
        // fields plus the value of ExternalStorage.getSize().
        cameraApi.StartAvTransfer(
                cookie,
                StartAvTransfer(
                    "StartAvTransfer",
                    AvTransferParam(
                        dlInfo.type,
                        dlInfo.index,
                        dlInfo.start,
                        dlInfo.duration,
                        ExternalStorage.getSize(),
                        dlInfo.reduced,
                        dlInfo.resolution
                    )
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                DownloadServiceStartTransferResult(
                    this,
                    cameraApi,
                    transfered
                ),
                {
                    if (it != null) {
                        it.message?.let { it1 -> Log.d("StartAvTransfer error", it1) }
                    }
                    // A failed request reports ERROR with zero counts and leaves the keep-alive
                    // running.
                    changeStatus(DOWNLOAD_STATUS.ERROR, 0, 0, 0)
                })
    }

    /**
     * Builds the name from the current entry's kind and the current time to the second, e.g.
     * VID_<yyyyMMdd>_<HHmmss>.mp4 for a video and IMG_<yyyyMMdd>_<HHmmss>.jpg otherwise; any kind
     * other than VIDEO is saved as a picture.
     */
    private fun getFilename(): String {
        var title: String
        var suffix: String
        if (dlInfoList[currentDlNum].kind == DOWNLOAD_KIND.VIDEO) {
            title = "VID"
            suffix = ".mp4"
        } else {
            title = "IMG"
            suffix = ".jpg"
        }
        Log.d("filename", MessageFormat.format(
            "{0}_{1,date,yyyyMMdd_HHmmss}{2}",
            title,
            Date(System.currentTimeMillis()),
            suffix
        ))
        return MessageFormat.format(
            "{0}_{1,date,yyyyMMdd_HHmmss}{2}",
            title,
            Date(System.currentTimeMillis()),
            suffix
        )
    }

    /**
     * Fetches the file at the path the camera reported, using a progress-reporting API instance,
     * and writes it to storage on a new thread. On the main thread it then hands the result to the
     * media scanner below Android Q, or straight to onCompleted from Q on.
     */
    internal fun download(downloadUrl: String?) {

        val listener = object : DownloadProgressListener {
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean, sink: Buffer) {
                // Percent of bytes read, computed in Long before toInt: 512 of 2048 bytes gives
                // 100*512/2048 = 25. completedNum is null, so the count stays unchanged.
                changeStatus(
                    DOWNLOAD_STATUS.DOWNLOADING,
                    (100 * bytesRead / contentLength).toInt(),
                    dlInfoList.size,
                    null
                )
            }
        }
        val cameraApi = CameraApi().createProgressInstance(listener, url, port)
        downloadDisp = cameraApi.downloadFile(cookie, downloadUrl!!)
            .map Function@{
                // Runs on the worker thread over the whole response; a false result from either
                // writer becomes an exception so the error handler below reports it.
                path = if (dlInfoList[currentDlNum].kind == DOWNLOAD_KIND.VIDEO) {
                    MOVIE_DIR
                } else {
                    PICTURE_DIR
                }
                filename = getFilename()
                // From Android Q the file goes through MediaStore and currentUri is set on
                // success; below Q it is written as a plain file under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!writeResponseBodyToDiskForMediaStore(it.body()!!, path, filename)) {
                        throw Exception("Write Error")
                    }
                } else {
                    if (!writeResponseBodyToDisk(it.body()!!, path, filename)) {
                        throw Exception("Write Error")
                    }
                }
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.d("download ", "completed")
                // Success stops polling and the keep-alive, and reports 100 percent before the
                // next step.
                statusDisp?.dispose()
                statusDisp = null
                sessionContinueDisposable?.dispose()
                sessionContinueDisposable = null
                changeStatus(DOWNLOAD_STATUS.DOWNLOADING, 100, dlInfoList.size, currentDlNum)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // No scan is run here because the MediaStore entry already exists, so
                    // onCompleted gets the URI directly.
                    onCompleted(currentUri.toString())
                } else {
                    // Below Q the scanner calls onCompleted on this service when done; if getFile
                    // returns null, no callback comes and the run stops at this entry.
                    val file = ExternalStorage.getFile(path, filename)
                    file?.let { f ->
                        mediaScanner?.scan(
                            f.absolutePath,
                            dlInfoList[currentDlNum].type,
                            this
                        )
                    }
                }
            }, {
                when ((it != null) and (it.message != null)) {
                    true -> {
                        var message = it.message
                        message?.let { it2 -> Log.d("download", it2) }
                    }
                    else -> {
                        Log.d("download", "e.message is null")
                    }
                }
                statusDisp?.dispose()
                statusDisp = null
                sessionContinueDisposable?.dispose()
                sessionContinueDisposable = null
                // Any failure, including a write error, reports ERROR with zero counts, and the
                // run does not move to the next entry.
                changeStatus(DOWNLOAD_STATUS.ERROR, 0, 0, 0)
            })
    }

    /**
     * For Below Q
     */
    @Throws(IOException::class)
    private fun writeResponseBodyToDisk(body: ResponseBody, path: String, filename: String): Boolean {
        // Copies the body in 4096-byte chunks into the file from ExternalStorage.getFile until
        // read returns -1. On an IOException the partial file is deleted and false is returned;
        // the finally block closes both streams on every path.
        val outFile = ExternalStorage.getFile(path, filename)
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            val fileReader = ByteArray(4096)

            body.contentLength()

            inputStream = body.byteStream()
            outputStream = FileOutputStream(outFile)

            while (true) {
                val read = inputStream.read(fileReader)

                if (read == -1) {
                    break
                }

                outputStream.write(fileReader, 0, read)
            }

            outputStream.flush()

            return true
        } catch (e: IOException) {
            outputStream?.flush()
            // Removes the partial file so no truncated media is left in the folder.
            outFile.delete()
            when ((e != null) and (e.message != null)) {
                true -> {
                    var message = e.message
                    message?.let { it2 -> Log.d("writeToDisk1", it2) }
                }
                else -> {
                    Log.d("writeToDisk1", "e.message is null")
                }
            }

            return false
        } finally {
            inputStream?.close()

            outputStream?.close()
        }
    }

    /**
     * URI of the last MediaStore entry written; set only after a successful write, cleared on
     * failure, and read by download's success handler.
     */
    internal var currentUri :Uri? = null

    /**
     * For Q or later
     */
    @Throws(IOException::class)
    private fun writeResponseBodyToDiskForMediaStore(body: ResponseBody, path: String, filename: String): Boolean {
        // From Q on, the exporter creates the MediaStore entry for path and filename and returns
        // its URI; finish is called after a full copy and cancel on an IOException.
        val exp = ExternalStorageExporter(applicationContext)
        // Only an exact MOVIE_DIR path gets the movie setup; any other path is treated as a
        // picture.
        val uri = if (path == MOVIE_DIR) {
            exp.setupMovieMediaFilePath(path, filename)
        } else {
            exp.setupPictureMediaFilePath(path, filename)
        }
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            val fileReader = ByteArray(4096)

            body.contentLength()

            inputStream = body.byteStream()
            outputStream = exp.openOutputStream()

            while (true) {
                val read = inputStream.read(fileReader)

                if (read == -1) {
                    break
                }

                outputStream.write(fileReader, 0, read)
            }

            outputStream.flush()
            exp.finish()

            // Set only after finish returns, so download reads the URI of a completed entry.
            currentUri = uri

            return true
        } catch (e: IOException) {
            outputStream?.flush()
            exp.cancel()

            currentUri = null

            when ((e != null) and (e.message != null)) {
                true -> {
                    var message = e.message
                    message?.let { it2 -> Log.d("writeToDisk1", it2) }
                }
                else -> {
                    Log.d("writeToDisk1", "e.message is null")
                }
            }

            return false
        } finally {
            inputStream?.close()

            outputStream?.close()
        }
    }

    /**
     * The media scanner calls this below Android Q, and download calls it from Q on. It sends the
     * URI and the entry's camera index to the client, records mp4 videos in the external replay
     * table below Q, then moves to the next entry or ends the run.
     */
    override fun onCompleted(uri: String?) {
        Log.d("DLS2:mediaScan", "completed:$uri")
        val message = Message()
        val bundle = Bundle()
        bundle.putString(KEY_MEDIA_SCAN_COMPLETED, uri)
        bundle.putInt(KEY_MEDIA_SCAN_INDEX,dlInfoList[currentDlNum].index)
        message.data = bundle
        mClientMessenger?.send(message)
        // Runs below Q only, and only for entries whose type is exactly "video/mp4".
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)and(dlInfoList[currentDlNum].type.equals("video/mp4"))) {
            setDB(dlInfoList[currentDlNum].date, uri)
        }
        // With three entries, after the third the counter is 3 and 3 < 4, so DOWNLOADED is
        // reported with completedNum 3; after the first it is 1, 3 < 2 is false and the next entry
        // starts.
        currentDlNum++
        if( dlInfoList.size < (currentDlNum+1) ){
            // 指定したファイルがすべて転送済みの場合は終了処理をおこなう。
            changeStatus(DOWNLOAD_STATUS.DOWNLOADED, 0, dlInfoList.size, currentDlNum)
            statusDisp?.dispose()
            statusDisp = null

        }else{
            // 次のファイルが存在する場合は処理を継続する。
            Thread.sleep(300,0)
            // The keep-alive was disposed when the previous download finished, so a new one starts
            // for the next entry after the pause on the calling thread.
            sessionContinue()
            startTransfer(dlInfoList[currentDlNum])
        }
    }
    /**
     * Content provider of a separate app that receives a row for each mp4 downloaded below Android
     * Q.
     */
    val AUTHORITY = "com.renvetro.cam_coach_v2.ReplayVideoProvider"
    val CONTENT_URI = Uri.parse("content://$AUTHORITY/replayvideotable")
    /**
     * Returns without writing if the package named by R.string.camcoach_app_package_name is not
     * installed. Otherwise it reads the file path behind the URI and inserts it with the video id
     * and the entry's date in seconds; any exception is logged and the row is skipped.
     */
    private fun setDB(date: String, uri_string: String?) {
        var replayvideo_table_uri = CONTENT_URI
        val contentResolver = this.contentResolver
        try {
            val camcoachPackageName = this.applicationContext.getString(R.string.camcoach_app_package_name)
            this.applicationContext.packageManager.getApplicationInfo(camcoachPackageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.i("DLService", "CamCoach2 is not installed", e)
            return
        }

        try {
            if (uri_string != null) {
                val uris = uri_string.split("/").toTypedArray()
                val uri = Uri.parse(uri_string)
                // date needs at least four '/'-separated parts (year, month, day, and
                // hour:minute), or the indexing throws and the catch below skips the row.
                val ym = date.split("/").toTypedArray()
                val hm = ym[3].split(":").toTypedArray()

                val cursor = contentResolver.query(uri,null,null,null,null)
                cursor!!.moveToFirst()
                // Column 1 of the first row is taken as the file path; the projection is null, so
                // the provider decides the column order.
                val path = cursor.getString(1)
                cursor.close()

                val values = ContentValues()
                values.putNull("replayvideotable_draw_blob")
                values.put("replayvideotable_video_id", uris[6].toInt())

                val cal = Calendar.getInstance()
                // Calendar months start at 0, hence the minus one; seconds are set to 0, and
                // timeInMillis / 1000 keeps whole seconds.
                cal.set(ym[0].toInt(),ym[1].toInt() - 1,ym[2].toInt(),hm[0].toInt(),hm[1].toInt(),0)
                values.put("replayvideotable_datetime", cal.timeInMillis / 1000)
                values.put("replayvideotable_data", path)

                // The row goes to the external provider, not to the URI queried above.
                contentResolver.insert(replayvideo_table_uri, values)
            }

        } catch (e: java.lang.Exception) {
            Log.e("DLService", "exception while writing image", e)
        }
    }

}
