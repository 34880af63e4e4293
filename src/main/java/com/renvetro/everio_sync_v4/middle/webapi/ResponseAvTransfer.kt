/*
 * Holds a single mutable RequestType string, with data-class equality, copy and toString
 * generated.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class ResponseAvTransfer(
    var RequestType: String,
)
