/*
 * Reacts to the camera's StartAvTransfer reply for one entry. On "Success" it polls
 * GetAvTransferStatus every second and reports TRANSCODING progress while the file is not ready.
 * Once the file is ready, it stops polling and calls the service's download with the reported
 * path. "SizeError" and any other result end the entry with SIZE_ERROR or ERROR. The readyStatus
 * flag, created fresh by startTransfer for each entry, keeps download from starting twice, and the
 * polling subscription is stored in statusDisp so the service can stop it.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import com.renvetro.everio_sync_v4.middle.webapi.GetAvTransferStatus
import com.renvetro.everio_sync_v4.middle.webapi.GetAvTransferStatusResponse
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStartAvTransfer

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import retrofit2.Response

//STARTAVTRANSFERのレスポンスが成功したか失敗したかで処理分岐
internal class DownloadServiceStartTransferResult(private val service: DownloadService, private val cameraApi:CameraServerAPI, private val readyStatus: AtomicReference<Boolean?>) : Consumer<Response<ResponseStartAvTransfer>> {
    /**
     * The branch depends on the exact result string in the body; a null body matches neither
     * value.
     */
    override fun accept(response: Response<ResponseStartAvTransfer>) {
        //STARTAVTRANSFERリクエストが成功したら、
        if(response.body()?.result == "Success"){
            //1秒ごとにGetAvTransferStatusを叩き続ける
            service.statusDisp = Flowable.interval(1, TimeUnit.SECONDS)
                .switchMap(Function<Long, Flowable<Response<GetAvTransferStatusResponse>>> {
                    // switchMap drops a request still in flight when the next second ticks, so at
                    // most one status request runs at a time.
                    cameraApi.GetAvTransferStatus(
                        cookie = service.cookie,
                        data = GetAvTransferStatus(
                            Command = "GetAvTransferStatus"
                        )
                    )
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<Response<GetAvTransferStatusResponse>> { response ->
                        if(response.code() == 200){
                            //GETAVTRANSFERSTATUSが成功した時
                            if(response.body()?.result == "Success"){
                                //ステータス情報が取れた
                                //準備完了になったら（初回だけ処理が走るようにフラグを見る）
                                if(response.body()?.data?.readyStatus == true && readyStatus.get() != true){
                                    //GETAVTRANSFERSTATUS つなぎっぱなしの為、ポーリングを終了し、代わりに ダウンロード処理へ移行したい
                                    readyStatus.set(true)
                                    // Polling stops before download so later replies cannot switch
                                    // the status back; the flag also covers a reply already on its
                                    // way.
                                    service.statusDisp?.dispose()
                                    service.statusDisp = null
                                    //変換中画面をダウンロード中に変更
                                    service.changeStatus(
                                        status = DOWNLOAD_STATUS.DOWNLOADING,
                                        progress = 0,
                                        totalNum = service.dlInfoList.size,
                                        completedNum = service.currentDlNum
                                    )
                                    // From here the download chain takes over and, through
                                    // onCompleted, starts the next entry.
                                    service.download(response.body()?.data?.path)
                                }
                                //変換中は進捗をステータスに反映
                                if(response.body()?.data?.readyStatus == false){
                                    // progressNumerator is passed as the progress field; if it is
                                    // null, changeStatus keeps the previous progress.
                                    service.changeStatus(
                                        status = DOWNLOAD_STATUS.TRANSCODING,
                                        progress = response.body()?.data?.progressNumerator,
                                        totalNum = service.dlInfoList.size,
                                        completedNum = service.currentDlNum
                                    )
                                }
                            }else{
                                //GETAVTRANSFERSTATUSが失敗した時の処理
                                Log.d("getAvTransferStatus", response.body()?.toString())
                                // A 200 reply without "Success" stops polling with ERROR; a
                                // non-200 code matches neither branch and polling continues.
                                service.statusDisp?.dispose()
                                service.statusDisp = null
                                service.changeStatus(
                                    status = DOWNLOAD_STATUS.ERROR,
                                    progress = 0,
                                    totalNum = 0,
                                    completedNum = 0
                                )
                            }
                        }
                    },
                    Consumer<Throwable> { e ->
                        //GETAVTRANSFERSTATUSの通信箇所がエラーになった時の処理
                        Log.d("getAvTransferStatus", e.message.toString())
                        // An error ends the Rx stream, so polling stops even though statusDisp is
                        // not cleared here.
                        service.changeStatus(DOWNLOAD_STATUS.ERROR, 0, 0, 0)
                    }
                )
            }else if(response.body()?.result == "SizeError") {
                // SIZE_ERROR is a separate status so the client can tell it from other failures;
                // the counts are zeroed.
                service.statusDisp?.dispose()
                service.statusDisp = null
                service.changeStatus(
                    status = DOWNLOAD_STATUS.SIZE_ERROR,
                    progress = 0,
                    totalNum = 0,
                    completedNum = 0
                )
            } else {
                //STARTAVTRANSFERリクエストが失敗した時にはエラーステータス通知する全ダウンロードcancelした感じにして、タイマー止めるとかもする
                Log.d("startTransfer", "error:" + response.body()?.toString())
                // Any other result, including a null body, ends this entry with ERROR, and no
                // further entry is started.
                service.statusDisp?.dispose()
                service.statusDisp = null
                service.changeStatus(
                    status = DOWNLOAD_STATUS.ERROR,
                    progress = 0,
                    totalNum = 0,
                    completedNum = 0
                )
            }
    }
}
