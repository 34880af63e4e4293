/*
 * Request body whose property names serve directly as the JSON keys Command and Params.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class GetMediaInfo(
    var Command: String,
    var Params: GetMediaInfoParam
)
