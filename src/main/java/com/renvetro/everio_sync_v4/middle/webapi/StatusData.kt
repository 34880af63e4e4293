package com.renvetro.everio_sync_v4.middle.webapi

import com.google.gson.annotations.SerializedName

/**
 * status 応答データクラス
 */
data class StatusData(
    @SerializedName("CamMode") var camMode: String,
    @SerializedName("CamMotion") var camMotion: String,
    @SerializedName("CamIndexVideoFormat") var camIndexVideoFormat: String,
    @SerializedName("AcExist") var acExist: Boolean,
    @SerializedName("BatteryLevel") var batteryLevel: Int,
    @SerializedName("ZoomLevel") var zoomLevel: Int,
    @SerializedName("DeciZoomPosition") var deciZoomPosition: Int,
    @SerializedName("PanExist") var panExist: Boolean,
    @SerializedName("TiltExist") var tiltExist: Boolean,
    @SerializedName("Light") var light: String,
    @SerializedName("IsSleepImageSensor") var isSleepImageSensor: Boolean,
    @SerializedName("MediaRemains") var mediaRemains: String,
    @SerializedName("PowerType") var powerType: String
)
