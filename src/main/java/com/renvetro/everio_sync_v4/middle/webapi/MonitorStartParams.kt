/*
 * Groups one Video and one Audio value into a single mutable data holder.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class MonitorStartParams(
    var Video: Video,
    var Audio: Audio
)
