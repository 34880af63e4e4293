/*
 * Builds a single shared Retrofit ServerAPI on first use, with an OkHttp client that does not
 * follow redirects, so callers get 3xx responses directly. The first read of instance calls
 * createApi, which also sets client; client is lateinit, so reading it before then throws. The
 * base URL is taken from the everio.sync.server system property, with a fixed default.
 */
package com.renvetro.everio_sync_v4

import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

public object NonRedirectWebUtilAPI {
    lateinit var request: Request.Builder
    lateinit var client: OkHttpClient
    private val httpClient = OkHttpClient.Builder()

    var serverInstance: ServerAPI? = null
        private set
    val instance: ServerAPI
        get() {
            if (serverInstance == null) {
                serverInstance = createApi()
            }
            return serverInstance as ServerAPI
        }

    private fun createApi(): ServerAPI {
        client = httpClient.followRedirects(false).build()

        return Retrofit.Builder()
                .baseUrl(System.getProperty("everio.sync.server", "https://sync-server.example"))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ServerAPI::class.java)
    }
}
