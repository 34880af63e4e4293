package com.renvetro.everio_sync_v4.middle.webapi

/**
 * 音声関連のリクエスト種別を持つクラス
 * このクラスをJSONにしたものをヘッダに付与して、カメラへ指令を送る
 */
data class Audio(
    var RequestType : String//"SetRecAudioAutoDelete"
)
