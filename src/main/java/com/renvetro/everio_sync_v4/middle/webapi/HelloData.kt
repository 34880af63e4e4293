/*
 * Gson fills each property from the capitalized JSON key named in its SerializedName annotation,
 * so Kotlin property names can change without altering the wire format.
 */
package com.renvetro.everio_sync_v4.middle.webapi

import com.google.gson.annotations.SerializedName

/**
 * IndexVideoFormat is read from a JSON array of strings; every other field is a single integer,
 * boolean or string.
 */
data class HelloData(
    @SerializedName("CamVer") var camVer: Int,
    @SerializedName("CamName") var camName: String,
    @SerializedName("StatusPath") var statusPath: String,
    @SerializedName("ThumbnailPath") var thumbnailPath: String,
    @SerializedName("WiFiDirect") var wiFiDirect: Boolean,
    @SerializedName("SessionInterval") var sessionInterval: Int,
    @SerializedName("SessionPath") var sessionPath: String,
    @SerializedName("IsMannerMode") var isMannerMode: Boolean,
    @SerializedName("LightExist") var lightExist: Boolean,
    @SerializedName("LocationDisp") var locationDisp: Boolean,
    @SerializedName("MacAddress") var macAddress: String,
    @SerializedName("IndexVideoFormat") var indexVideoFormat: ArrayList<String>
)
