/*
 * Gson fills totalCount and lastDate from the JSON keys TotalCount and LastDate.
 */
package com.renvetro.everio_sync_v4.middle.webapi

import com.google.gson.annotations.SerializedName

data class MediaTotalData(
    @SerializedName("TotalCount") var totalCount: Int,
    @SerializedName("LastDate") var lastDate: String,
)
