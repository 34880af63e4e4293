package com.renvetro.everio_sync_v4.middle.webapi

data class SendLocationParam (
    var Valid : Boolean,
    var Latitude : Double,
    var Longitude : Double,
    var Altitude : Int,
    var Speed : Float,
    var Course : Float,
    var DispType : Int
)
