package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

object CameraConnectionRecStopClosure2: Consumer<Throwable>{
    override fun accept(t: Throwable?) {
    }
}
