/*
 * Error handler for the hello request: reports ERROR_NETWORK with no info to onConnectCamera, then
 * logs the message or a fallback text; connectStatus is not changed.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import io.reactivex.functions.Consumer

object CameraConnectionSendHelloError: Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        CameraConnection.cb?.onConnectCamera(CameraConnectionInterface.RESULT.ERROR_NETWORK, null)
        if (t?.message != null) Log.d("helloError", t.message) else Log.d("helloError", ".e.message is null")
    }
}
