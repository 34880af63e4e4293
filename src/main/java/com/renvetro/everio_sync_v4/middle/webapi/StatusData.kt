package com.renvetro.everio_sync_v4.middle.webapi

/**
 * status 応答データクラス
 */
data class StatusData(
    var CamMode: String,
    var CamMotion: String,
    var CamIndexVideoFormat: String,
    var AcExist: Boolean,
    var BatteryLevel: Int,
    var ZoomLevel: Int,
    var DeciZoomPosition: Int,
    var PanExist: Boolean,
    var TiltExist: Boolean,
    var Light: String,
    var IsSleepImageSensor: Boolean,
    var MediaRemains: String,
    var PowerType: String
)
