/*
 * Mutable data class pairing an integer ver with a string ret.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class MarkerResponse(
        var ver: Int,
        var ret: String
)
