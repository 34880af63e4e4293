/*
 * Bundles one tid with two optional integer lists, gids and nprms.
 */
package com.renvetro.everio_sync_v4.middle.webapi

/**
 * All fields are mutable, and both lists may be null.
 */
data class MarkerArgs(
    var tid: Int,
    var gids: ArrayList<Int>?,
    var nprms: ArrayList<Int>?
)
