package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

internal object CameraConnectionTeleEndClosure2 : Consumer<Throwable> {
    override fun accept(e: Throwable) {

    }
}
