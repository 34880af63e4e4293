/*
 * Reads the HTML of a sign-in response, fills the shared DdnsServerResult from it and hands that
 * result to the calling object. A div with id alert_explanation marks a server-side error, and its
 * list items become the message. Otherwise the result is OK, and the text of the first span in the
 * second edit cell becomes the message. In both cases the kind is copied from the parent's
 * DdnsServer.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer
import org.jsoup.Jsoup
import retrofit2.Response

internal class SignInFoundResultConsumer(private val parent: SignInResponseConsumer, private val ddnsResult: DdnsServerResult) : Consumer<Response<String>> {
    override fun accept(response: Response<String>) {
        val errorElement = Jsoup.parse(response.body()).select("div[id=alert_explanation]").firstOrNull()
        if (errorElement != null) {
            ddnsResult.apply {
                kind = parent.ddnsServer.kind
                result = DdnsServerResult.DDNS_SERVER_RESULT.SERVER_SIDE_ERROR
                message = errorElement.select("li").html()
            }
        } else {
            // get(1) needs at least two td.edit cells, so a page with fewer throws.
            val content = Jsoup.parse(response.body()).select("td[class=edit]").get(1).child(0)
            ddnsResult.apply {
                kind = parent.ddnsServer.kind
                result = DdnsServerResult.DDNS_SERVER_RESULT.OK
                message = content.select("span").first().text()
            }
        }
        // If the caller is not a DdnsResultInterface, the result is filled in but nothing is
        // notified.
        val caller = parent.ddnsServer.caller as? DdnsResultInterface
        caller?.onDdnsResult(ddnsResult)
    }
}
