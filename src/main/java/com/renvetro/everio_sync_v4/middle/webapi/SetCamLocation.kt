/*
 * Pairs a command string with its SendLocationParam values; equality compares both fields.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class SetCamLocation(
    var Command : String,
    var Params : SendLocationParam
)
