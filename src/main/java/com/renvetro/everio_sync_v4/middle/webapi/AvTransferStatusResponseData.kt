package com.renvetro.everio_sync_v4.middle.webapi

import com.google.gson.annotations.SerializedName

/**
 * AVデータ転送状態問い合わせのレスポンスに含まれるDataに該当するクラス
 * このクラスをJSONにしたもののContentにあるデータをこのクラスにして渡す
 * DownloadStartしたらこの中のPathを次回以降の問い合わせに使う
 *
 * 完成版とプログレスが同時に返ってくることはない
 * @param ReadyStatus　真ならダウンロード完了
 * @param Path　URLに相対で付与するパス
 * @param ProgressNumerator　進行状況の分子にあたる値のみ
 */

data class AvTransferStatusResponseData(
    @SerializedName("ReadyStatus") var readyStatus: Boolean,
    @SerializedName("Path") var path: String,
    @SerializedName("ProgressNumerator") var progressNumerator: Int,
    @SerializedName("ProgressDenominator") var progressDenominator: Int
)
