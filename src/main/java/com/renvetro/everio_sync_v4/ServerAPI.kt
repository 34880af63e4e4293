package com.renvetro.everio_sync_v4

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Every call passes the session cookie as a raw Cookie header and returns the whole Response.
 * Callers read the status, headers and HTML body themselves. Form posts send utf8 and an
 * authenticity_token taken from the page fetched by the matching GET.
 */
interface ServerAPI {
    // User top page : session cookie and authenticity_token
    @GET("/user")
    fun getUser(@Header("Cookie") cookie : String?) : Observable<Response<String>>

    // Switch locale : answers 302 with a new session cookie
    @FormUrlEncoded
    @POST("/locale")
    fun switchLocale(@Field("utf8") utf8 : String?, @Field("authenticity_token") token : String?,
                     @Field("locale") locale : String?, @Header("Cookie") cookie : String?) : Observable<Response<String>>

    // Terms of service
    @GET("/tos")
    fun getTos(@Header("Cookie") cookie : String?) : Observable<Response<String>>

    // Sign up form (authenticity_token)
    @GET("/users/sign_up")
    fun beforeSignUp(@Header("Cookie") cookie : String?) : Observable<Response<String>>

    // Sign up : error_explanation on failure, redirect to the complete page on success
    @FormUrlEncoded
    @POST("/users")
    fun registerDdns(@Field("utf8") utf8 : String?, @Field("authenticity_token") token : String?,
                     @Field("user[email]") email : String?, @Field("user[serial_no]") serialNo : String?,
                     @Field("user[password]") password : String?, @Field("user[password_confirmation]") rePassword : String?,
                     @Header("Cookie") cookie : String?) : Observable<Response<String>>

    // Sign up complete message
    @GET("/users/sign_up/complete")
    fun getCompleteMessage(@Header("Cookie") cookie : String?) : Observable<Response<String>>

    // Sign in form (authenticity_token)
    @GET("/users/sign_in")
    fun beforeSignIn(@Header("Cookie") cookie : String?) : Observable<Response<String>>

    // Sign in : 302 on success, alert_explanation on failure
    @FormUrlEncoded
    @POST("/users/sign_in")
    fun signIn(@Field("utf8") utf8 : String?, @Field("authenticity_token") token : String?,
                @Field("user[email]") email : String?, @Field("user[password]") password : String?,
                @Header("Cookie") cookie : String?) : Observable<Response<String>>

    // My page : DDNS host of the account
    @GET("/mypage")
    fun getMypage(@Header("Cookie") cookie : String?) : Observable<Response<String>>
}
