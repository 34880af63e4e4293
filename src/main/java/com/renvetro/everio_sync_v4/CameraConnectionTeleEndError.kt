/*
 * Accepts any error and ignores it; nothing is reported or logged.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

internal object CameraConnectionTeleEndError : Consumer<Throwable> {
    override fun accept(e: Throwable) {

    }
}
