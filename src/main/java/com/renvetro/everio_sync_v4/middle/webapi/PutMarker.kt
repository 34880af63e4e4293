/*
 * Holds a command, MarkerArgs list and ver, which defaults to 1 when callers omit it.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class PutMarker(
    var ver: Int = 1,
    var com: String,
    var args: ArrayList<MarkerArgs>,
)
