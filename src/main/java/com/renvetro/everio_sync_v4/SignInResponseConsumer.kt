/*
 * Handles the sign-in HTTP response. It stores the session cookie first. On a 302 it requests the
 * my-page on an IO thread and handles the result on the main thread. Otherwise it scrapes the
 * alert block from the returned HTML and reports a server-side error to the caller.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jsoup.Jsoup
import retrofit2.Response

internal class SignInResponseConsumer(val ddnsServer: DdnsServer) : Consumer<Response<String>> {
    override fun accept(response: Response<String>) {
        // Keeps only the text before the first semicolon, so "sid=abc; Path=/" becomes "sid=abc";
        // with no Set-Cookie header the cookie becomes null.
        ddnsServer.cookie = response.headers()["Set-Cookie"]?.split(";")?.first()
        val ddnsResult = DdnsServerResult()
        // A redirect is taken as a successful sign-in, and the fresh cookie is used for the
        // my-page request.
        if (response.code() == 302) {      // Moved Temporarily...
            ddnsServer.server.getMypage(cookie = ddnsServer.cookie)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SignInFoundResultConsumer(this, ddnsResult), SignInErrorConsumer(this))
        } else {
            val errorElement = Jsoup.parse(response.body().orEmpty()).select("div[id=alert_explanation]")
            // If no alert block is found, errorTrap is called with a generic string resource
            // instead.
            errorElement.firstOrNull()?.let { content ->
                ddnsResult.apply {
                    kind = ddnsServer.kind
                    result = DdnsServerResult.DDNS_SERVER_RESULT.SERVER_SIDE_ERROR
                    message = content.select("li").html()
                }
                // The result is delivered only when the caller implements DdnsResultInterface;
                // otherwise it is dropped.
                val caller = ddnsServer.caller as? DdnsResultInterface
                caller?.onDdnsResult(ddnsResult)
            } ?: ddnsServer.errorTrap(DdnsServerResult.DDNS_SERVER_RESULT.SERVER_SIDE_ERROR, ddnsServer.caller.getString(R.string.SS538))
        }
    }
}
