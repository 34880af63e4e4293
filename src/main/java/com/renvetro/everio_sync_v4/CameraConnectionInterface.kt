/*
 * Defines the callbacks through which camera operations report their outcome. Each method takes a
 * RESULT status and, in most cases, a nullable payload. Every method has an empty default body, so
 * an implementer overrides only the events it handles.
 */
package com.renvetro.everio_sync_v4

import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoResponse
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotalResponse
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus
import com.renvetro.everio_sync_v4.platform.data.DataBundle
import java.util.ArrayList

interface CameraConnectionInterface {
    /**
     * Status passed as the first argument of every callback below.
     */
    enum class RESULT {
       SUCCESS
       , ERROR_CONTENTS
       , ERROR_ALREADY_CONNECTED
       , ERROR_NETWORK
       , ERROR_SESSION
       , ERROR_GPS
       , ERROR_OTHER
       , AUTH_REQUEST
    }

    fun onConnectCamera(result:RESULT, data: ResponseHello?) {}
    fun onDiscoverResult(result:RESULT, list: ArrayList<DataBundle>?) {}
    fun onDownloadInfo(result:RESULT, data: DownloadStatusInfo?) {}
    fun onCameraStatus(result:RESULT, status: ResponseStatus?) {}
    fun onStartedMonitor(result:RESULT, data: ResponseCommon?) {}
    /**
     * This callback and the next carry only a RESULT, with no payload.
     */
    fun onStopMonitor(result:RESULT) {}
    fun onDisconnectCamera(result: RESULT) {}
    fun onSetCamMode(result:RESULT, camMode : String?) {}
    fun onReceiveJpeg(result:RESULT, data: ByteArray?) {}
    fun onReceiveAudio(result:RESULT, data: ByteArray?) {}

    fun onMediaTotal(result:RESULT, data: GetMediaTotalResponse?) {}
    fun onGetMediaInfo(result:RESULT, data: GetMediaInfoResponse?) {}
    /**
     * Unlike onReceiveJpeg and onReceiveAudio, this callback passes an index along with the bytes.
     */
    fun onGetThumbnail(result:RESULT, index:Int, data: ByteArray?) {}

    fun onMarkerStatus(result: RESULT, status: String?) {}

    /**
     * Like onStopMonitor, this reports only a RESULT.
     */
    fun onSetCamCtrlLocationResult(result: RESULT) {}

}
