package com.renvetro.everio_sync_v4.middle.webapi

/**
 * カメラのダウンロードサービスをリセットする
 * このクラスをJSONにしたものをヘッダに付与して、カメラへ指令を送る
 * PermitDownloadRecFileやPermitDownloadRecLogFileで起動されたバックグラウンド処理を終了させる。
 */
data class CancelAvTransfer(
    var Command : String//"CancelAvTransfer"
)
