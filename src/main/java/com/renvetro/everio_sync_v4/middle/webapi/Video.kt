package com.renvetro.everio_sync_v4.middle.webapi

/**
 * video の中身を定義
 */
data class Video(
    var RequestType: String,
    var FrameRate: Int,
    var Width: Int,
    var Height: Int,
    var AspectRatio: String,
)
