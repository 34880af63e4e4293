/*
 * Holds one entry's integer IndexNum and Duration with a string DateTime; generated equality
 * compares all three.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class MediaList(
        var IndexNum: Int,
        var DateTime: String,
        var Duration: Int
)
