/*
 * Pairs a command string with its AvTransferParam values; equality compares both fields.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class StartAvTransfer(
    var Command : String,
    var Params : AvTransferParam
)
