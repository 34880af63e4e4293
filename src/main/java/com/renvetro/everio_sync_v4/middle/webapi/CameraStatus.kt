package com.renvetro.everio_sync_v4.middle.webapi

/**
 * カメラの状態を問い合わせる
 * このクラスをJSONにしたものをヘッダに付与して、カメラへ指令を送る
 */
data class CameraStatus(
    var Command : String
)
