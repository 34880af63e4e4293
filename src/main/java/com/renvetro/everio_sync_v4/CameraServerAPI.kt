/*
 * Declares the HTTP endpoints of the camera's web server as a Retrofit interface, each returning
 * an RxJava stream that sends the request when subscribed. Besides `start` and `session_auth`,
 * every call takes a caller-supplied value for the Cookie header, and the interface keeps no state
 * of its own. Many commands POST to the same cmd.cgi, differing only in the body object.
 * `getAudio`, `getMjpeg`, `getCamStatusStream` and `downloadFile` are marked `@Streaming`. Marker
 * calls use vtag.cgi, and images come from get_jpg.cgi and thumbnail.cgi.
 */
package com.renvetro.everio_sync_v4

import com.renvetro.everio_sync_v4.middle.webapi.CamCtrl
import com.renvetro.everio_sync_v4.middle.webapi.CameraStatus
import com.renvetro.everio_sync_v4.middle.webapi.CancelAvTransfer
import com.renvetro.everio_sync_v4.middle.webapi.GetAvTransferStatus
import com.renvetro.everio_sync_v4.middle.webapi.GetAvTransferStatusResponse
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfo
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoResponse
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotal
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotalResponse
import com.renvetro.everio_sync_v4.middle.webapi.MarkerResponse
import com.renvetro.everio_sync_v4.middle.webapi.PostMonitorStart
import com.renvetro.everio_sync_v4.middle.webapi.PostMonitorStop
import com.renvetro.everio_sync_v4.middle.webapi.PutMarker
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStartAvTransfer
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus
import com.renvetro.everio_sync_v4.middle.webapi.SetCamAutoCtrl
import com.renvetro.everio_sync_v4.middle.webapi.SetCamLocation
import com.renvetro.everio_sync_v4.middle.webapi.StartAvTransfer
import com.renvetro.everio_sync_v4.middle.webapi.StartLocation

import io.reactivex.Flowable
import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Retrofit builds the implementation at runtime, and the host comes from the base URL given to it.
 * The RxJava adapter sends a new request on every subscription, so subscribing twice to the same
 * Flowable or Observable makes two calls. Header names such as "cookie" and "Cookie" are treated
 * the same in HTTP. Paths with a leading slash resolve against the host root, while "cgi-bin/…"
 * and "{path}" resolve against the base URL's own path. The two forms match only when the base URL
 * has no path.
 */
interface CameraServerAPI {
    // GET AP String.Dummy for 1st connect
    @GET("/start.php")
    fun start() : Flowable<Response<String>>

    // Send Basic Authentication
    @GET("/{path}")
    fun session_auth(@Path("path") path : String , @Header("Authorization") basicAuth : String) : Flowable<Response<ResponseBody>>

    // Connection Polling
    @GET("/{path}")
    fun sessionContinue(@Header("Cookie") cookie : String , @Path("path") path : String) : Flowable<Response<Void>>

    // Session finish
    @HEAD("/php/session_finish.php")
    @Headers("Connection: Close")
    fun sessionFinish(@Header("Cookie") cookie: String) : Observable<Response<Void>>

    // GET Infomation from Server
    // Get jpeg image - GetJpg
    @GET("/cgi-bin/get_jpg.cgi")
    fun getJpeg(@Header("Cookie") cookie: String) : Flowable<ResponseBody>

    // Get Audio
    @Streaming
    @GET("/cgi-bin/lpcm.cgi")
    fun getAudio(@Header("Cookie") cookie: String) : Observable<ResponseBody>

    // Get MJPEG
    @Streaming
    @GET("/cgi-bin/mjpeg.cgi")
    fun getMjpeg(@Header("Cookie") cookie: String) : Observable<ResponseBody>

    // Get CamStatus
    @POST("/cgi-bin/cmd.cgi")
    fun getCamStatus(@Header("Cookie") cookie: String , @Body data: CameraStatus) : Flowable<Response<ResponseStatus>>

    @GET("{path}")
    @Streaming
    fun downloadFile(@Header("cookie") cookie: String , @Path("path") path : String) : Observable<Response<ResponseBody>>


    /**
     * The status body is not buffered and stays open for as long as the server keeps sending. The
     * subscriber must read it incrementally and close it when done.
     */
    @Streaming
    @GET("/cgi-bin/status.cgi")
    fun getCamStatusStream(@Header("Cookie") cookie: String) : Observable<ResponseBody>

    // Post VTag
    @POST("cgi-bin/vtag.cgi")
    fun getMarkerStatus(@Header("Cookie") cookie: String , @Body status : String) : Flowable<Response<String>>

    // Hello
    @GET("/cgi-bin/hello.cgi")
    fun hello(@Header("Cookie") cookie: String) : Flowable<Response<ResponseHello>>

    // StartLocation
    @POST("/cgi-bin/cmd.cgi")
    fun startLocationCtrl(@Header("cookie") cookie: String , @Body data : StartLocation ) : Observable<Response<ResponseCommon>>

    // SendLocation
    @POST("/cgi-bin/cmd.cgi")
    fun sendLocation(@Header("cookie") cookie: String , @Body data : SetCamLocation) : Flowable<Response<ResponseCommon>>

    // SetCamAutoCtrl
    @POST("/cgi-bin/cmd.cgi")
    fun SetCamAutoCtrl(@Header("cookie") cookie: String , @Body data : SetCamAutoCtrl) : Observable<Response<ResponseBody>>

    // Post Monitor Start
    @POST("/cgi-bin/cmd.cgi")
    fun sendMonitorStart(@Header("Cookie") cookie : String , @Body data : PostMonitorStart) : Flowable<Response<ResponseCommon>>

    // Post MonitorStop
    @POST("/cgi-bin/cmd.cgi")
    fun sendMonitorStop(@Header("Cookie") cookie : String , @Body data : PostMonitorStop) : Observable<Response<ResponseCommon>>

    // GetMediaTotal
    @POST("cgi-bin/cmd.cgi")
    fun getMediaTotal(@Header("cookie") cookie : String , @Body data : GetMediaTotal) : Observable<Response<GetMediaTotalResponse>>

    // GetMediaInfo
    @POST("/cgi-bin/cmd.cgi")
    fun GetMediaInfo(@Header("cookie") cookie: String , @Body data: GetMediaInfo) : Observable<Response<GetMediaInfoResponse>>

    // GetThumbnail
    @GET("/cgi-bin/thumbnail.cgi")
    fun getThumbnail(@Header("cookie") cookie: String , @Query("index") index : Int) : Observable<Response<ResponseBody>>

    // GetAvTransferStatus
    @POST("/cgi-bin/cmd.cgi")
    fun GetAvTransferStatus(@Header("cookie") cookie: String , @Body data : GetAvTransferStatus) : Flowable<Response<GetAvTransferStatusResponse>>

    // StartAvTransfer
    @POST("/cgi-bin/cmd.cgi")
    fun StartAvTransfer(@Header("cookie") cookie: String , @Body data : StartAvTransfer) : Observable<Response<ResponseStartAvTransfer>>

    // PostVtag
    @POST("/cgi-bin/vtag.cgi")
    fun postTag(@Header("Cookie") cookie: String , @Body data : String) : Observable<Response<String>>

    // CancelAvTransfer
    @POST("/cgi-bin/cmd.cgi")
    fun CancelAvTransfer(@Header("cookie") cookie: String , @Body data: CancelAvTransfer) : Observable<Response<ResponseCommon>>

    // SetCamCtrl
    @POST("cgi-bin/cmd.cgi")
    fun SetCamCtrl(@Header("Cookie") cookie: String , @Body data : CamCtrl) : Flowable<Response<ResponseCommon>>

    // MarkerPicture  :PUT Tag
    @PUT("/cgi-bin/vtag.cgi")
    fun putMarker(@Header("Cookie") cookie : String ,@Body data : PutMarker) : Observable<Response<MarkerResponse>>
}
