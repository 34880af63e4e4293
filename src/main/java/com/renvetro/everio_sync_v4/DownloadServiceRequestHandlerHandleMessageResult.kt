/*
 * Handles the camera's reply to the cancel request sent from RequestHandler. Only a 200 reply
 * stops status polling and the session keep-alive, then reports CANCELED with the count of already
 * finished entries as completedNum. Any other code is only logged, so the client sees no status
 * change.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon

import io.reactivex.functions.Consumer

import retrofit2.Response

//キャンセルレスポンス受信時の処理
internal class DownloadServiceRequestHandlerHandleMessageResult(private val handler: DownloadService.RequestHandler) : Consumer<Response<ResponseCommon>> {
    override fun accept(response: Response<ResponseCommon>) {
        Log.d("cancel", response.body().toString())
        //キャンセル自体が成功したかどうかのステータスが200だったら
        if(response.code() == 200){
            // The handler already disposed the download and tick streams before sending the
            // cancel, so these two are the streams still running.
            handler.service.statusDisp?.dispose()
            handler.service.statusDisp = null
            handler.service.sessionContinueDisposable?.dispose()
            handler.service.sessionContinueDisposable = null
            //キャンセルステータスに変更
            handler.service.changeStatus(
                status = DOWNLOAD_STATUS.CANCELED,
                progress = 0,
                totalNum = handler.service.dlInfoList.size,
                completedNum = handler.service.currentDlNum
            )
        }
    }
}
