/*
 * Holds integer ver, strings com and ret, and a mutable list of MarkerStatusVals entries.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class MarkerStatusData (
        var ver: Int,
        var com: String,
        var ret: String,
        var vals: ArrayList<MarkerStatusVals>
)
