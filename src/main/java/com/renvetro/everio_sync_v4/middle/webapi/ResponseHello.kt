package com.renvetro.everio_sync_v4.middle.webapi

data class ResponseHello(
    var Requested: String,
    var Result: String,
    var Data: HelloData
)
