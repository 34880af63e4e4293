/*
 * Pairs a command string with the MonitorStartParams holder, nesting its Video and Audio values.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class PostMonitorStart(
    var Command: String,
    var Params: MonitorStartParams
)
