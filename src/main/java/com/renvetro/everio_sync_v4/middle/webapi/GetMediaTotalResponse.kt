package com.renvetro.everio_sync_v4.middle.webapi

data class GetMediaTotalResponse(
    var Requested: String,
    var Result: String,
    var Data: MediaTotalData
)
