package com.renvetro.everio_sync_v4

import java.io.Serializable

/**
 * カメラに登録するアクセスポイントの設定 (QRコードの内容)
 * encryption: 暗号方式の番号、dhcp: 1:DHCP / 0:固定IP
 */
data class AccessPointInfo(
    var ssid: String,
    var encryption: Int,
    var password: String,
    var dhcp: Int,
    var ipaddr: String,
    var subnet: String,
    var gateway: String,
    var primaryDns: String,
    var secondaryDns: String
) : Serializable
