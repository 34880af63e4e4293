/*
 * Reads a streamed multipart JPEG response, passing each image/jpeg part's bytes to onReceiveJpeg
 * with SUCCESS and discarding other parts after logging them. A failure while handling a part body
 * reports ERROR_NETWORK, disposes and clears CameraConnection.jpegStreamDisposable, and returns,
 * which ends reading.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

import java.io.ByteArrayOutputStream

import okhttp3.ResponseBody

import org.apache.commons.fileupload.MultipartStream

object CameraConnectionGetJpegStreamReader : Consumer<ResponseBody> {
    override fun accept(body: ResponseBody) {
        var multipartStream: MultipartStream?
        val boundary = "endofsection".toByteArray()
        // Twice the buffer of the audio and status readers: 20 * 10000 = 200000 bytes.
        val bufferSize = 20 * 10000
        var multipartResult = false
        val outputStream = ByteArrayOutputStream()
        multipartStream = MultipartStream(body.byteStream(), boundary, bufferSize, null)
        while (true) {
            multipartResult = multipartStream.skipPreamble()
            // With no opening boundary there is nothing left to read, so accept ends with an
            // exception.
            if (!multipartResult) throw MultipartStream.MalformedStreamException("Stream ended")
            while (multipartResult) {
                outputStream.reset()
                // The header read is outside the try, so a failure here leaves accept by exception
                // and skips the cleanup in the catch.
                val header = multipartStream.readHeaders()
                try{
                    if (header.contains("Content-type: image/jpeg")) {
                        multipartStream.readBodyData(outputStream)
                        CameraConnection.cb?.onReceiveJpeg(CameraConnectionInterface.RESULT.SUCCESS,outputStream.toByteArray())
                        outputStream.flush()
                    }else{
                        Log.d("header","not IMAGE/JPEG")
                        multipartStream.discardBodyData()
                    }
                }catch (e: Exception){
                    if(e.message != null){
                        Log.d("jpegStream recv",e.message)
                    }else{
                        Log.d("jpegStream","Multipart error")
                    }
                    CameraConnection.cb?.onReceiveJpeg(CameraConnectionInterface.RESULT.ERROR_NETWORK,null)
                    CameraConnection.jpegStreamDisposable?.dispose()
                    CameraConnection.jpegStreamDisposable = null
                    return
                }

                multipartResult = multipartStream.readBoundary()
            }
        }


    }
}
