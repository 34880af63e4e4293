/*
 * Reads a streamed multipart camera status response, parsing each application/json part with Gson
 * into a ResponseStatus that is cached in CameraConnection.cameraStatus and reported with SUCCESS;
 * other parts are discarded. Unlike the audio and JPEG readers, a failing part only clears the
 * cache and reports ERROR_NETWORK, and reading carries on.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import com.google.gson.Gson
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus

import io.reactivex.functions.Consumer

import java.io.ByteArrayOutputStream

import okhttp3.ResponseBody

import org.apache.commons.fileupload.MultipartStream

object CameraConnectionGetCameraStatusStreamReader : Consumer<ResponseBody> {
    override fun accept(body: ResponseBody) {
        var multipartStream: MultipartStream?
        val boundary = "endofsection".toByteArray()
        // Buffer of 10 * 10000 = 100000 bytes.
        val bufferSize = 10 * 10000
        var multipartResult = false
        val outputStream = ByteArrayOutputStream()
        // One multipart reader reads the whole body: a new part sequence may follow the one that ended
        multipartStream = MultipartStream(body.byteStream(), boundary, bufferSize, null)
        while (true) {
            multipartResult = multipartStream.skipPreamble()
            if (!multipartResult) throw MultipartStream.MalformedStreamException("Stream ended")
            while (multipartResult) {
                outputStream.reset()
                // This read is outside the try, so a failure here leaves accept by exception
                // instead of going through the catch.
                val header = multipartStream.readHeaders()
                try{
                    if (header.contains("Content-type: application/json")) {
                        multipartStream.readBodyData(outputStream)
                        val resultString = outputStream.toString()
                        val gson = Gson()
                        // A parse failure throws into the catch below, which clears the cached
                        // status.
                        val status = gson.fromJson(resultString, ResponseStatus::class.java)

                        CameraConnection.cameraStatus = status
                        CameraConnection.cb?.onCameraStatus(CameraConnectionInterface.RESULT.SUCCESS,status)
                    } else {
                        multipartStream.discardBodyData()
                    }
                } catch (e : Exception){
                    Log.d("camStatus recv",e.message)
                    CameraConnection.cameraStatus = null
                    CameraConnection.cb?.onCameraStatus(CameraConnectionInterface.RESULT.ERROR_NETWORK,null)
                }

                // Reached after both a parsed part and a handled failure, so one bad part does not
                // end the stream.
                multipartResult = multipartStream.readBoundary()
            }
        }
    }
}
