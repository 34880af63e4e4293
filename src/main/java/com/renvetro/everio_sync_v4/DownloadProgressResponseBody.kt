/*
 * Wraps a ResponseBody so that every read from its source reports the running byte count to a
 * DownloadProgressListener. Type and length are passed through from the wrapped body, while source
 * wraps the wrapped body's source once in a counting ForwardingSource and caches the buffered
 * result.
 */
package com.renvetro.everio_sync_v4

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

/**
 * 読み込んだバイト数を DownloadProgressListener へ通知する ResponseBody
 */
class DownloadProgressResponseBody constructor(
    private val responseBody: ResponseBody,
    private val listener: DownloadProgressListener
) : ResponseBody() {

    /**
     * Cached so repeated source() calls return the same buffer rather than wrapping the underlying
     * source again.
     */
    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {
        return bufferedSource ?: Okio.buffer(source(responseBody.source())).also { bufferedSource = it }
    }

    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {
            /**
             * Running total for this source alone, starting at zero.
             */
            var totalBytesRead = 0L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // 終端(-1)では加算しない
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                // Example: reads of 8192 and 4096 bytes, then -1, report totals 8192, 12288 and
                // 12288, with done true only on the last call. contentLength is -1 when the length
                // is unknown.
                listener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1L, sink)
                return bytesRead
            }
        }
    }
}
