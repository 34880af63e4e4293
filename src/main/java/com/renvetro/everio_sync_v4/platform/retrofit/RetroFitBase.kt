/*
 * Builds a Retrofit client for a camera's HTTP address and posts command strings to it, reporting
 * each outcome through a Callback. The constructor turns address and port into a base URL, builds
 * one OkHttp client and creates the CameraServerAPI with a scalar converter and an RxJava2 call
 * adapter. If creation throws, API stays null, and requestPost then returns false without sending
 * anything. requestPost runs postTag on an io thread and delivers the result on the Android main
 * thread.
 */
package com.renvetro.everio_sync_v4.platform.retrofit

import android.util.Log
import com.renvetro.everio_sync_v4.CameraServerAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RetroFitBase(cookie: String, address: String, port: String, callback: Callback) {
    val TAG = "RetroFitBase"
    var D = false
        private set

    private val httpClient = OkHttpClient.Builder()
    private var cookie: String = ""
    private var cameraAddress = ""
    private var cb: Callback? = callback

    var API: CameraServerAPI? = null

    var cameraClient: OkHttpClient
    lateinit var request: Request.Builder

    init {
        this.cookie = cookie
        this.cameraAddress = address + ":" + port + "/"

        if (this.cameraAddress.indexOf("http://") < 0){
            this.cameraAddress = "http://" + this.cameraAddress
        }

        cameraClient = httpClient.build()

        // Retrofit.Builder rejects a malformed base URL by throwing; that is caught here, so API
        // remains null.
        try {
            API = Retrofit.Builder()
                .client(cameraClient)
                .baseUrl(this.cameraAddress)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create<CameraServerAPI>(CameraServerAPI::class.java)
        }catch (e: Exception) {
            Log.d("retrofitBase", e.message)
        }
    }

    /**
     * requestPost invokes every method on the main thread, and exactly one of them per completed
     * subscription.
     */
    interface Callback {
        fun onRequestError()
        fun onResponseCompleted(data: String?)
        fun onResponseError(code: Int)
    }

    fun requestPost(cmd: String): Boolean {
        // Only errors raised before this method returns can change the result;
        // the request itself completes asynchronously and reports through the callback.
        var retVal = API != null

        API?.postTag(cookie, cmd)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(Consumer { response ->
                if (response.code() != 200) {
                    if (D) Log.d(TAG, "error:" + response.body())
                    cb?.onResponseError(response.code())
                } else {
                    if (D) Log.d(TAG, "ok")
                    cb?.onResponseCompleted(response.body())
                }
            }, Consumer<Throwable> { throwable ->
                if (throwable.message != null) {
                    if (D) Log.d(TAG, "error" + throwable.message)
                }
                // Reached on transport failures such as a timeout or refused connection, not on
                // HTTP error statuses.
                cb?.onRequestError()
                retVal = false
            })

        return retVal
    }
}
