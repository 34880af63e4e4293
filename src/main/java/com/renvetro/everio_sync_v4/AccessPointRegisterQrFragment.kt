/*
 * Shows the access point details given at creation as three QR code images, one for each camera
 * version integer read from resources, for a camera to scan. newInstance stores the
 * AccessPointInfo in the arguments bundle under "AP", and onViewCreated reads it back and has
 * QrCode build each bitmap. The fragment must therefore be created through newInstance so that the
 * "AP" argument exists.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * 入力したアクセスポイント情報をQRコードにしてカメラに読ませるFragment
 */
class AccessPointRegisterQrFragment : Fragment(), CommonFooterInterface {

    companion object {
        /**
         * Stores info as a Serializable under "AP", the same key onViewCreated uses to read it
         * back, so the value travels with the fragment's arguments when the system recreates it.
         */
        fun newInstance(info: AccessPointInfo): AccessPointRegisterQrFragment {
            val fragment = AccessPointRegisterQrFragment()
            val bundleData = Bundle()
            bundleData.putSerializable("AP", info)
            fragment.arguments = bundleData
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes instead of recreating it.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_access_point_register_qr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One QrCode generator serves all three images; the calls below differ only in the camera
        // version integer passed.
        val qr = QrCode(activity)
        val info = arguments.getSerializable("AP") as AccessPointInfo

        // C8向けQRを生成して設定.
        view.findViewById<ImageView>(R.id.apQrCode).setImageBitmap(
            qr.makeAccessPointSsidQr(resources.getInteger(R.integer.camera_version_C8B), info))

        // C6B向けQRを生成して設定.
        view.findViewById<ImageView>(R.id.apQrCode2).setImageBitmap(
            qr.makeAccessPointSsidQr(resources.getInteger(R.integer.camera_version_C6B), info))

        // C3z向けQRを生成して設定
        view.findViewById<ImageView>(R.id.apQrCode3).setImageBitmap(
            qr.makeAccessPointSsidQr(resources.getInteger(R.integer.camera_version_C3Z), info))
    }

    // 戻る: 入力画面へ
    override fun leftButtonClicked(): Boolean {
        // Returns true with no check of any input on this screen.
        return true
    }

    // 次へ (QrcodeTopActivityでは完了)
    override fun rightButtonClicked(): Boolean {
        return true
    }
}
