/*
 * Describes a position for the web API; Gson writes each field under its capitalized
 * @SerializedName key, with altitude as a whole-number Int.
 */
package com.renvetro.everio_sync_v4.middle.webapi

import com.google.gson.annotations.SerializedName

data class SendLocationParam (
    @SerializedName("Valid") var valid : Boolean,
    @SerializedName("Latitude") var latitude : Double,
    @SerializedName("Longitude") var longitude : Double,
    @SerializedName("Altitude") var altitude : Int,
    @SerializedName("Speed") var speed : Float,
    @SerializedName("Course") var course : Float,
    @SerializedName("DispType") var disptype : Int
)
