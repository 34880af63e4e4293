package com.renvetro.everio_sync_v4.middle.webapi

/**
 *カメラにコントロールコマンドを送る
 * このクラスをJSONにしたものをヘッダに付与して、カメラへ指令を送る
 *
 *録画開始:Command : "CamCtrl" Params : Ctrl : "RecStart"
 */
data class CamCtrl(
    var Command : String,//"CamCtrl"
    var Params: Ctrl
    )
