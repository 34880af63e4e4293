/*
 * Builds Retrofit clients for the CameraServerAPI interface, each on a variant of one shared
 * OkHttpClient. The public factory methods differ only in client settings (redirects off, no read
 * timeout, or a progress interceptor) and in the converter factories, then pass on to create,
 * which joins address and port through baseUrl. Errors while building are logged and turned into
 * null, except in createProgressInstance, which lets them reach the caller.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * カメラ(CameraServerAPI)へのRetrofitクライアントを生成する
 */
class CameraApi {
    private val TAG = "CameraApi"

    // JSONコマンド用 (String は Scalars、データクラスは Gson)
    fun getInstance(ip: String, port: String): CameraServerAPI? {
        // Retrofit tries converters in the order added, so String results go through Scalars and
        // other types fall through to Gson.
        return create(baseClient, ip, port, ScalarsConverterFactory.create(), GsonConverterFactory.create())
    }

    // start.php の302をそのまま受け取るため、リダイレクトを追わない
    fun getNormalInstance(ip: String, port: String): CameraServerAPI? {
        // newBuilder keeps the base client's connection pool and dispatcher and changes only the
        // settings given here.
        val client = baseClient.newBuilder()
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
        return create(client, ip, port, ScalarsConverterFactory.create())
    }

    // mjpeg/lpcm/status のマルチパートストリームは終わらないので読み込みタイムアウトなし
    fun getStreamInstance(ip: String, port: String): CameraServerAPI? {
        // A read timeout of 0 means no timeout in OkHttp, so a read on an open stream may wait
        // indefinitely.
        val client = baseClient.newBuilder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
        return create(client, ip, port, ScalarsConverterFactory.create())
    }

    // JPEG単体取得
    fun getJpegInstance(ip: String, port: String): CameraServerAPI? {
        return create(baseClient, ip, port, ScalarsConverterFactory.create())
    }

    // ダウンロード進捗を listener へ通知する
    fun createProgressInstance(listener: DownloadProgressListener, url: String, port: String): CameraServerAPI {
        // The interceptor is added to a copy of the base client, so the other instances built by
        // this class are not affected.
        val client = baseClient.newBuilder()
            .addNetworkInterceptor(DownloadProgressInterceptor(listener))
            .build()
        // Unlike create, this path has no try/catch, so an unparsable base URL throws to the
        // caller instead of returning null.
        return Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl(url, port))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(CameraServerAPI::class.java)
    }

    private fun baseUrl(address: String, port: String): String {
        var cameraAddress = address + ":" + port + "/"
        if (cameraAddress.indexOf("http://") < 0) {
            cameraAddress = "http://" + cameraAddress
        }
        return cameraAddress
    }

    private fun create(client: OkHttpClient, ip: String, port: String, vararg factories: Converter.Factory): CameraServerAPI? {
        return try {
            val builder = Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl(ip, port))
            // Converters are registered in argument order, which decides which one Retrofit tries
            // first.
            for (factory in factories) {
                builder.addConverterFactory(factory)
            }
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(CameraServerAPI::class.java)
        } catch (e: Exception) {
            // Retrofit.Builder.baseUrl throws IllegalArgumentException on an unparsable URL; such
            // a case ends here as null.
            Log.d(TAG, "create: " + e.message)
            null
        }
    }

    companion object {
        // 接続プールとスレッドを共有する
        private val baseClient = OkHttpClient()
    }
}
