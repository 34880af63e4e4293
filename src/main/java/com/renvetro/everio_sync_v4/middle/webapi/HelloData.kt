package com.renvetro.everio_sync_v4.middle.webapi

data class HelloData(
    var CamVer: Int,
    var CamName: String,
    var StatusPath: String,
    var ThumbnailPath: String,
    var WiFiDirect: Boolean,
    var SessionInterval: Int,
    var SessionPath: String,
    var IsMannerMode: Boolean,
    var LightExist: Boolean,
    var LocationDisp: Boolean,
    var MacAddress: String,
    var IndexVideoFormat: ArrayList<String>
)
