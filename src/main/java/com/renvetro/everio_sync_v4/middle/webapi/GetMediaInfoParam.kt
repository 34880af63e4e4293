package com.renvetro.everio_sync_v4.middle.webapi

/**
 * getMediaInfo リクエストデータクラス
 */
data class GetMediaInfoParam(var StartIndexNum: Int, var ReqCount: Int)
