package com.renvetro.everio_sync_v4.middle.webapi

import java.io.Serializable

/**
 * カメラへの接続に必要なパラメタを持つデータクラス
 * ユーザ選択済みあるいは選択しつつあるカメラの接続先情報
 */
data class CameraConnectInfo(
    var ip : String,
    var port : String,
    var cookie : String?
) : Serializable
