/*
 * Swallows every error passed in; no callback, no log, no state change.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

internal object CameraConnectionTeleStartRepeatError : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }

}
