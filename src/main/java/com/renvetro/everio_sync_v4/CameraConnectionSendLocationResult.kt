/*
 * Starts the periodic location upload once the camera answers. The response content is not
 * checked, so any response starts it. Each tick reads CameraConnection.locationValid and
 * locationInfo as they stand at that moment and builds a SetLocation request from seven
 * locationInfo fields. It sends that request on the io scheduler and only logs failures. The timer
 * keeps running until CameraConnection.gpsSendDisposable is disposed.
 */
package com.renvetro.everio_sync_v4

import android.util.Log

import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon
import com.renvetro.everio_sync_v4.middle.webapi.SendLocationParam
import com.renvetro.everio_sync_v4.middle.webapi.SetCamLocation

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import retrofit2.Response

/*
応答を受けたら位置情報の定期送信を開始する
param: interval 送信間隔(秒)
param: cameraApi Retrofitで用意した通信関数が定義されたクラスのインスタンス
 */
class CameraConnectionSendLocationResult(private val interval: Long, private val cameraApi: CameraServerAPI): Consumer<Response<ResponseCommon>> {

    override fun accept(responseCommonResponse: Response<ResponseCommon>) {
        // The previous timer is disposed first, so only one upload loop stays alive if this
        // handler runs again.
        CameraConnection.gpsSendDisposable?.dispose()
        // The first tick comes one full interval after subscribing; with an interval of 5, sends
        // fall at 5, 10 and 15 seconds, and so on.
        CameraConnection.gpsSendDisposable =
            Flowable.interval(interval, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .onBackpressureDrop()
                .subscribe { aLong ->
                    if (CameraConnection.locationValid) {
                        // Every locationInfo field is read with !!, so locationInfo must be
                        // non-null whenever locationValid is true.
                        val locationParam = SendLocationParam(CameraConnection.locationInfo!!.isValid, CameraConnection.locationInfo!!.latitude, CameraConnection.locationInfo!!.longitude, CameraConnection.locationInfo!!.altitude, CameraConnection.locationInfo!!.speed, CameraConnection.locationInfo!!.course, CameraConnection.locationInfo!!.disptype)
                        var location = SetCamLocation("SetLocation", locationParam)
                        if (CameraConnection.D) Log.d("定期", "" + location)
                        cameraApi.sendLocation(CameraConnection.cookie, location)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { },
                                { e ->
                                    if (e.message != null) {
                                        Log.d("sendLocation", e.message)
                                    } else {
                                        Log.d("sendLocation", "message null")
                                    }
                                }
                            )
                    }
                }
    }
}
