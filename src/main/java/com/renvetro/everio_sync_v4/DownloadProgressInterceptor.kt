/*
 * Wraps every response body in a DownloadProgressResponseBody that reports to the given listener,
 * so download progress can be tracked while the body is read.
 */
package com.renvetro.everio_sync_v4

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class DownloadProgressInterceptor constructor(private var listener: DownloadProgressListener) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
            .body(originalResponse.body()?.let {
                // A response with no body throws NullPointerException here rather than passing
                // through unwrapped.
                DownloadProgressResponseBody(it, listener)
            } ?: throw NullPointerException())
            .build()
    }
}
