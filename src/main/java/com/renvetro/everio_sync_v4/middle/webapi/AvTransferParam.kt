package com.renvetro.everio_sync_v4.middle.webapi

/**
 * カメラにAVデータ転送を許可する
 * このクラスをJSONにしたものをヘッダに付与して、カメラへ指令を送る
 *
 * 指定したIdxNumのデータのみダウンロード
 * @param IndexNum ダウンロードするIdxNum
 * @param FreeSpace アプリ側の空き容量
 * @param Resolution 固定値
 */
data class AvTransferParam(
    var RequestType : String,//"PermitDownloadRecFile"
    var IndexNum : Int,
    var StartTime : Int,
    var Duration : Int,
    var FreeSpace : Long,
    var ReducedSize : Boolean,
    var Resolution : String//small
)
