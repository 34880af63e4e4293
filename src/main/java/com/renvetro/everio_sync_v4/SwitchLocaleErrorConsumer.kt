/*
 * Passes any error from the locale-switch request on to the parent's DdnsServer error handler.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

internal class SwitchLocaleErrorConsumer(private val parent: SwitchLocaleResponseConsumer) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        parent.ddnsServer.errorTrap(error)
    }
}
