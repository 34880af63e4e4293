/*
 * Data part of GetMediaInfoResponse; Gson binds the keys RequestType, ResCount and MediaList by
 * property name.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class GetMediaInfoData(
    var RequestType: String,
    var ResCount: Int,
    var MediaList: ArrayList<MediaList>
)
