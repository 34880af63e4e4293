package com.renvetro.everio_sync_v4.middle.webapi

import com.google.gson.annotations.SerializedName

/**
 * AVデータ転送状態問い合わせのレスポンスに該当するクラス
 * このクラスをJSONにしたものをカメラが返す
 * @param Requested　デバイスが要求した動作の種別に対応する文字列
 * @param Result 処理済みの場合は"Success"
 * @param Data 処理状況や処理結果の詳細を示す情報
 */
data class GetAvTransferStatusResponse(
    @SerializedName("Requested") var requested : String,
    @SerializedName("Result") var result : String,
    @SerializedName("Data") var data: AvTransferStatusResponseData
)
