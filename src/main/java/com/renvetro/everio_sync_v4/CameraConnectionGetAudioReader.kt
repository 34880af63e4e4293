/*
 * Reads a streamed multipart audio response part by part, passing each audio/L16 part's bytes to
 * onReceiveAudio with SUCCESS and discarding every other part. One MultipartStream and one reused
 * byte buffer serve the whole body. A failure while handling a part reports ERROR_NETWORK,
 * disposes CameraConnection.audioDisposable and returns, which ends reading.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

import java.io.ByteArrayOutputStream

import okhttp3.ResponseBody

import org.apache.commons.fileupload.MultipartStream

object CameraConnectionGetAudioReader : Consumer<ResponseBody> {
    override fun accept(body: ResponseBody) {
        var multipartStream: MultipartStream?
        val boundary = "endofsection".toByteArray()
        // Buffer of 10 * 10000 = 100000 bytes for the multipart reader.
        val bufferSize = 10 * 10000
        var multipartResult = false
        val outputStream = ByteArrayOutputStream()
        // One multipart reader reads the whole body: a new part sequence may follow the one that ended
        multipartStream = MultipartStream(body.byteStream(), boundary, bufferSize, null)
        while (true) {
            multipartResult = multipartStream.skipPreamble()
            // With no opening boundary there is nothing left to read, so accept ends by throwing
            // rather than looping again.
            if (!multipartResult) throw MultipartStream.MalformedStreamException("Stream ended")
            while (multipartResult) {
                try {
                    // Cleared before each part so each callback gets only that part's bytes.
                    outputStream.reset()
                    val header = multipartStream.readHeaders()
                    // A plain substring test on the raw header text, so the header name, case and
                    // spacing must match exactly.
                    if (header.contains("Content-type: audio/L16")) {
                        multipartStream.readBodyData(outputStream)
                        CameraConnection.cb?.onReceiveAudio(
                            CameraConnectionInterface.RESULT.SUCCESS,
                            outputStream.toByteArray()
                        )

                    } else {
                        multipartStream.discardBodyData()
                    }
                } catch (e: Exception) {
                    CameraConnection.cb?.onReceiveAudio(
                        CameraConnectionInterface.RESULT.ERROR_NETWORK,
                        null
                    )
                    CameraConnection.audioDisposable?.dispose()
                    CameraConnection.audioDisposable = null
                    return
                }
                // Returns false after the closing boundary, which drops back to skipPreamble for
                // the next part sequence.
                multipartResult = multipartStream.readBoundary()
            }
        }
    }
}
