/*
 * On each tick, sends the location held in CameraConnection to the camera as a SetLocation
 * request, but only while CameraConnection.locationValid is set. The request runs on the io
 * scheduler, results come back on the main thread, success is ignored and errors are only logged.
 */
package com.renvetro.everio_sync_v4

import android.util.Log
import com.renvetro.everio_sync_v4.middle.webapi.SendLocationParam
import com.renvetro.everio_sync_v4.middle.webapi.SetCamLocation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal class CameraConnectionStartSendLocationTick(private val cameraApi: CameraServerAPI) : Consumer<Long> {
    override fun accept(t: Long) {
        // The tick value t is not used. This check is what each locationInfo!! below relies on for
        // a non-null value.
        if (CameraConnection.locationValid) {
            val param = SendLocationParam(
                valid = CameraConnection.locationInfo!!.isValid,
                latitude = CameraConnection.locationInfo!!.latitude,
                longitude = CameraConnection.locationInfo!!.longitude,
                altitude = CameraConnection.locationInfo!!.altitude,
                speed = CameraConnection.locationInfo!!.speed,
                course = CameraConnection.locationInfo!!.course,
                disptype = CameraConnection.locationInfo!!.disptype)

            val location = SetCamLocation("SetLocation", param)
            // Each request carries the shared CameraConnection cookie, and the subscription is not
            // kept.
            cameraApi.sendLocation(CameraConnection.cookie, location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, { e ->
                    if (e.message != null) {
                        Log.d("sendLocation", e.message)
                    } else {
                        Log.d("sendLocation", "message null")
                    }
                })
        }
    }
}
