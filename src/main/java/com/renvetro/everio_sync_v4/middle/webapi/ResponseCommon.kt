package com.renvetro.everio_sync_v4.middle.webapi

data class ResponseCommon(
    var Requested: String,
    var Result: String,
)
