/*
 * Result handler for snapshot; it ignores the response, so no success or failure is reported or
 * stored.
 */
package com.renvetro.everio_sync_v4

import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon

import io.reactivex.functions.Consumer

import retrofit2.Response

/**
 * snapshot API呼び出しのレスポンス処理
 *
 */
internal object CameraConnectionSnapShotResult : Consumer<Response<ResponseCommon>> {
    override fun accept(response: Response<ResponseCommon>) {

    }
}
