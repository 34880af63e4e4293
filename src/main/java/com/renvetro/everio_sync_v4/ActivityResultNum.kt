/*
 * Integer codes shared across screens: the RESULT_* values answer a dialog or a result request,
 * and the FROM_* values tell which screen or situation started it.
 */
package com.renvetro.everio_sync_v4

class ActivityResultNum {
    companion object {
        //共通
        const val RESULT_YES = 0
        /**
         * The two groups reuse numbers: RESULT_NO and FROM_CANT_ACCESS are both 1, and
         * FROM_ERROR_ON_CONNECT equals RESULT_YES at 0, so a value only makes sense together with
         * its group.
         */
        const val RESULT_NO = 1
        const val RESULT_OK =2

        //チェックタブ　カメラ接続に必要な情報が取得できなかった場合
        const val FROM_CANT_ACCESS = 1

        //チェックタブ　転送中に操作できない部分を押下した場合の情報
        const val FROM_TRANSFER = 2
        //チェックタブ　転送中に現在接続しているカメラとは別の転送指示を行った際の情報
        const val FROM_TRANSFER_CANCEL = 3
        //チェックタブ　転送中に登録のファイルが存在している場合から、転送中のファイルを削除しようとした状態
        const val FROM_SIZE_ERROR = 4
        //カメラ接続に必要な情報が取得できなかった場合か？
        const val FROM_ERROR_ON_CONNECT = 0
        //カメラガイドタブ　DDNS動的IPとカメラの接続に失敗しそう（これを出す前にがんばってリトライもしているがいずれも失敗）した場合
        const val FROM_CONNECT_GUIDE_CONNECT_ERROR = 5
        //DDNS設定時の最終確認画面から子画面（登録処理）に遷移する遷移元
        const val FROM_DDNS_REGISTER_CONFIRM_ACTIVITY = 6
    }
}
