/*
 * Groups an integer tid, two integer lists gids and nprms, and a comment string.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class MarkerStatusMarkers (
        var tid: Int,
        var gids: ArrayList<Int>,
        var nprms: ArrayList<Int>,
        var comment: String
)
