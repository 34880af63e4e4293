/*
 * Accepts the reply and does nothing with it; neither status nor body is checked, and no callback
 * runs.
 */
package com.renvetro.everio_sync_v4

import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon
import io.reactivex.functions.Consumer
import retrofit2.Response

internal object CameraConnectionTeleEndResult : Consumer<Response<ResponseCommon>> {
    override fun accept(t: Response<ResponseCommon>) {

    }
}
