/*
 * Callback for download progress, given the byte counts, a done flag and the data buffer.
 */
package com.renvetro.everio_sync_v4

import okio.Buffer

interface DownloadProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean, sink: Buffer)
}
