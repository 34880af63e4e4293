/*
 * Final guidance screen that shows a fixed layout and reports true from both footer buttons; it
 * holds no state and needs no arguments.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 屋外接続: カメラの登録完了と屋外モニタリング開始の案内
 */
class OutdoorConnectionCompleteFragment : Fragment(), CommonFooterInterface {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_outdoor_connection_complete, container, false)
    }

    // 戻る: アクティビティの prevState へ
    override fun leftButtonClicked(): Boolean {
        // Returns true without any check.
        return true
    }

    // 次へ: アクティビティの nextState へ
    override fun rightButtonClicked(): Boolean {
        return true
    }
}
