/*
 * Plain mutable data record pairing an integer ver with a com string.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class MarkerStatus(
        var ver: Int,
        var com: String
)
