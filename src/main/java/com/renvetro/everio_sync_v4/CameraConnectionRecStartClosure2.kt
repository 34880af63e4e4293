package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

object CameraConnectionRecStartClosure2: Consumer<Throwable>{
    override fun accept(t: Throwable?) {
    }
}
