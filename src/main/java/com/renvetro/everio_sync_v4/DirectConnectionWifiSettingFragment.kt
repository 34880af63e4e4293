/*
 * Guidance screen that only inflates a fixed layout and reports true from both footer buttons. It
 * holds no state and reads no arguments, so the no-argument constructor is enough to create it.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * ダイレクト接続 2: スマホのWi-Fi設定でカメラのSSIDを選ぶ案内
 */
class DirectConnectionWifiSettingFragment : Fragment(), CommonFooterInterface {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_direct_connection_wifi_setting, container, false)
    }

    // 戻る: アクティビティの prevState へ
    override fun leftButtonClicked(): Boolean {
        // Returns true with no check; the screen has no input to validate.
        return true
    }

    // 次へ: アクティビティの nextState へ
    override fun rightButtonClicked(): Boolean {
        return true
    }
}
