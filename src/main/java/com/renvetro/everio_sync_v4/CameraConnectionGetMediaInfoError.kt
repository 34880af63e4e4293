/*
 * Error handler for the media info request; reports ERROR_NETWORK with no data and logs nothing.
 */
package com.renvetro.everio_sync_v4

import io.reactivex.functions.Consumer

object CameraConnectionGetMediaInfoError: Consumer<Throwable>{
    override fun accept(t: Throwable?) {
        CameraConnection.cb?.onGetMediaInfo(CameraConnectionInterface.RESULT.ERROR_NETWORK, null)
    }
}
