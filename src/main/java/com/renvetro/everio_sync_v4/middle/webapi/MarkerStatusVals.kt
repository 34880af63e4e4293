/*
 * Nests one MarkerStatusValsPriv and lists of commands and markers beside integer ver and strings
 * tref and gref.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class MarkerStatusVals (
        var ver: Int,
        var tref: String,
        var gref: String,
        var priv: MarkerStatusValsPriv,
        var commands: ArrayList<MarkerStatusValsCommands>,
        var markers: ArrayList<MarkerStatusMarkers>
)
