/*
 * Same Requested and Result keys as ResponseCommon, while Gson parses the Data object into
 * ResponseAvTransfer.
 */
package com.renvetro.everio_sync_v4.middle.webapi

import com.google.gson.annotations.SerializedName

data class ResponseStartAvTransfer(
    @SerializedName("Requested") var requested: String,
    @SerializedName("Result") var result: String,
    @SerializedName("Data") var data: ResponseAvTransfer,
)
