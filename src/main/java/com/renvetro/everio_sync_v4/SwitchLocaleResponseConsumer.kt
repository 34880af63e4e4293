/*
 * After the locale switch response arrives, this saves its session cookie and requests the user
 * page on an IO thread. The result and any errors are handled by paired consumers on the main
 * thread.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

internal class SwitchLocaleResponseConsumer(val ddnsServer: DdnsServer, val next: DdnsServer.NEXT_STEP) : Consumer<Response<String>> {
    override fun accept(response: Response<String>) {
        // Overwrites the stored cookie, setting it to null when the response has no Set-Cookie
        // header.
        ddnsServer.cookie = response.headers()["Set-Cookie"]?.split(";")?.first()
        ddnsServer.server.getUser(cookie = ddnsServer.cookie)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SwitchLocaleNextStepConsumer(this), SwitchLocaleErrorConsumer(this))
    }
}
