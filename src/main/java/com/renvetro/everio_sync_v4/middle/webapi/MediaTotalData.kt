package com.renvetro.everio_sync_v4.middle.webapi

data class MediaTotalData(
    var TotalCount: Int,
    var LastDate: String,
)
