/*
 * Holds three boolean flags; Gson maps the hyphenated JSON keys onto underscore-named Kotlin
 * properties.
 */
package com.renvetro.everio_sync_v4.middle.webapi

import com.google.gson.annotations.SerializedName

data class MarkerStatusValsPriv(
        @SerializedName("video-rec")
        var video_rec: Boolean,
        @SerializedName("dev-full")
        var dev_full: Boolean,
        @SerializedName("dev-protect")
        var dev_protect: Boolean
)
