package com.renvetro.everio_sync_v4.middle.webapi

/**
 * AVデータ転送状態問い合わせ
 * このクラスをJSONにしたものをヘッダに付与して、カメラへ指令を送る
 * 応答はGetAvTransferStatusResponse
 * AVデータ転送の進行状況や結果の取得に用いる
 */
data class GetAvTransferStatus(
    var Command : String
)
