/*
 * Handles the start.php reply and drives the authentication step that follows it. A 302 reply's
 * Location header is stored in CameraConnection.sessionAuthPath and used, with the user/password
 * parameter, for a session_auth call run on the io scheduler and observed on the main thread. A
 * 200 auth reply yields the session cookie kept in CameraConnection.cookie and leads to sendHello.
 * Failure paths report to the callback; all of them except the "deleted" cookie case also set
 * connectStatus to DISCONNECT.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * start.phpのレスポンス受信処理
 *
 */
internal class CameraConnectionStartResult(
        private val cameraApi: CameraServerAPI
) : Consumer<Response<String>>{
    override fun accept(response: Response<String>) {
        Log.d("CameraConnection", "start.php response >> Status Code = ${response.code()}")

        // Only a redirect moves the connection forward; any other status, 200 included, ends the
        // attempt in the else branch.
        if (response.code() == 302) {
            // orEmpty stores a missing Location header as an empty string, which the check below
            // then rejects.
            CameraConnection.sessionAuthPath = response.headers()["Location"].orEmpty()
            if (CameraConnection.sessionAuthPath == "" || CameraConnection.sessionAuthPath == null) {
                // failed (302 redirect url null)
                CameraConnection.cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_CONTENTS, null)
                CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.DISCONNECT
                // Returning here means session_auth is never called for this reply.
                return
            }
            Log.d("CameraConnection", "auth request start >> Path = ${CameraConnection.sessionAuthPath}")
            val mUserPass = CameraConnection.getUserPassParam()
            // observeOn puts both lambdas below on the main thread, so callbacks and state changes
            // happen there.
            cameraApi.session_auth(CameraConnection.sessionAuthPath, mUserPass)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ authResponse ->
                        Log.d("CameraConnection", "auth request response >> Status Code = ${authResponse.code()}")

                        if (authResponse.code() == 200) {
                            // cookieのセット
                            CameraConnection.cookie = authResponse.headers().get("Set-Cookie")?.split(";".toRegex())?.first()!!
                            Log.d("getCookie!", CameraConnection.cookie)
                            // indexOf above 0 means "deleted" appears after the first character,
                            // e.g. "sid=deleted" gives 4; this reports ERROR_ALREADY_CONNECTED and
                            // leaves connectStatus unchanged.
                            if(CameraConnection.cookie!!.indexOf("deleted") > 0 ){
                                CameraConnection.cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_ALREADY_CONNECTED , null)
                                // return@subscribe leaves only this lambda, so sendHello is
                                // skipped.
                                return@subscribe
                            }
                            // start session
                            CameraConnection.sendHello()
                        } else if (authResponse.code() == 401) {
                            // ユーザ認証が必要
                            CameraConnection.cb?.onConnectCamera(CameraConnectionInterface.RESULT.AUTH_REQUEST ,null)
                            // AUTH_REQUEST lets the caller tell a credential problem apart from
                            // the generic ERROR_CONTENTS below.
                            CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.DISCONNECT
                        } else {
                            CameraConnection.cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_CONTENTS, null)
                            CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.DISCONNECT
                        }
                    }, { e ->
                        CameraConnection.cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_NETWORK ,null)
                        // Transport failures of session_auth report ERROR_NETWORK rather than
                        // ERROR_CONTENTS.
                        CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.DISCONNECT
                        if(e.message != null){
                            e.message?.let { Log.d("session_auth Error", it) }
                        }else{
                            Log.d("session_auth Error", "e.message is null")
                        }
                    })
        } else {
            // Every status other than 302 ends the attempt with ERROR_CONTENTS and DISCONNECT.
            CameraConnection.cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_CONTENTS, null)
            CameraConnection.connectStatus = CameraConnection.CONNECT_STATUS.DISCONNECT
        }
    }
}
