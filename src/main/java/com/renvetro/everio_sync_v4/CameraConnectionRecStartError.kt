/*
 * Error handler for starting recording; it ignores the error entirely.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

object CameraConnectionRecStartError: Consumer<Throwable>{
    override fun accept(t: Throwable?) {
    }
}
