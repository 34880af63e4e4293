package com.renvetro.everio_sync_v4.middle.webapi

/**
 * このクラスをJSONにしたものをCamCtrlのParamsのネストとして付与する
 *
 * 録画開始:Ctrl : "RecStart"
 * 録画終了:Ctrl : "RecStop"
 */
data class Ctrl(
    var Ctrl : String
)
