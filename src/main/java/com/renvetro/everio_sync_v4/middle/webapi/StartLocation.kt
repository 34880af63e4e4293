/*
 * Pairs a command string with its StartLocationParam values; equality compares both fields.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class StartLocation(
    var Command : String,
    var Params : StartLocationParam
)
