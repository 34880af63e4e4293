/*
 * Result handler paired with CameraConnectionSendLocationInvalidError; it ignores the response and
 * reports nothing.
 */
package com.renvetro.everio_sync_v4

import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon

import io.reactivex.functions.Consumer

import retrofit2.Response

object CameraConnectionSendLocationInvalidResult: Consumer<Response<ResponseCommon>> {
    override fun accept(responseCommonResponse: Response<ResponseCommon>) {
    }
}
