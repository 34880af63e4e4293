/*
 * Once the locale-switch response arrives, starts the DDNS step stored in the parent's next field,
 * without reading the response itself.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer
import retrofit2.Response

internal class SwitchLocaleNextStepConsumer(private val parent: SwitchLocaleResponseConsumer) : Consumer<Response<String>> {
    override fun accept(response: Response<String>) {
        when (parent.next) {
            // Confirming the address and checking sign-up both start by fetching the DDNS address.
            DdnsServer.NEXT_STEP.CONFIRM_ADDRESS, DdnsServer.NEXT_STEP.IS_SIGN_UP -> parent.ddnsServer.getDdnsAddressProc()
            DdnsServer.NEXT_STEP.REGISTER -> parent.ddnsServer.registerDdnsProc()
            DdnsServer.NEXT_STEP.TOS -> parent.ddnsServer.getTosProc()
            else -> {
            }
        }
    }
}
