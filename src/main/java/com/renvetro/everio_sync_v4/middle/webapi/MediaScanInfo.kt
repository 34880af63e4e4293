/*
 * Pairs an integer Index with a uri string; both fields stay mutable after construction.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class MediaScanInfo(
    var Index: Int,
    var uri: String,
)
