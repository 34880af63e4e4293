package com.renvetro.everio_sync_v4.middle.webapi

data class ResponseStatus(
    var Requested: String,
    var Result: String,
    var Data: StatusData
)
