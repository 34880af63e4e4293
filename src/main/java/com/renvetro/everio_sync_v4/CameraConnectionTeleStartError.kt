/*
 * Discards any error it receives without reporting or logging it.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

internal object CameraConnectionTeleStartError : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }

}
