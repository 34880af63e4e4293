/*
 * Shows three QR codes built from the stored port and DDNS user name and password. Two are made by
 * makeAccessPointDdnsQr for the camera versions named C8B and C6B, and one by
 * makeAccessPointDdnsQrForC3z for C3z. All values are read from default shared preferences each
 * time the view is created, so the codes reflect whatever was last saved under those keys. Nothing
 * is written back and no user input is taken on this screen.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class OutdoorConnectionQrFragment :
    Fragment(),
    CommonFooterInterface
{

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater!!.inflate(
            R.layout.fragment_outdoor_connection_qr,
            container,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retains the instance across recreation; the QR images are still rebuilt in onViewCreated
        // whenever a new view is made.
        setRetainInstance(true)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // QR作成
        val qr = QrCode(activity)

        // The port is read as a string with "80" as its default and converted with toInt, which
        // throws for a value that is not a decimal integer; missing user name or password keys
        // become empty strings.
        val pref = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)

        // C8向けQRを生成して設定.
        getView().findViewById<ImageView>(R.id.qrCode).setImageBitmap(
            pref.getString(getString(R.string.KEY_PREF_PORT), "80")?.toInt()?.let{
            // If the port lookup yields null, the let block is skipped and the ImageView gets a
            // null bitmap, which clears the image.
            qr.makeAccessPointDdnsQr(
                resources.getInteger(R.integer.camera_version_C8B),
                "", // skip
                it,
                1,
                pref.getString(getString(R.string.KEY_PREF_DDNS_USER_NAME), "")!!,
                pref.getString(getString(R.string.KEY_PREF_DDNS_PASSWORD), "")!!,
                1)
        })

        // C6B向けQRを生成して設定.
        getView().findViewById<ImageView>(R.id.qrCode2).setImageBitmap(
            pref.getString(getString(R.string.KEY_PREF_PORT), "80")?.toInt()?.let{
            // Same arguments as the C8B code except the camera version resource, so the two codes
            // differ only in that value.
            qr.makeAccessPointDdnsQr(
                resources.getInteger(R.integer.camera_version_C6B),
                "", // skip
                it,
                1,
                pref.getString(getString(R.string.KEY_PREF_DDNS_USER_NAME), "")!!,
                pref.getString(getString(R.string.KEY_PREF_DDNS_PASSWORD), "")!!,
                1)})

        // C3z向けQRを生成して設定
        getView().findViewById<ImageView>(R.id.qrCode3).setImageBitmap(
            pref.getString(getString(R.string.KEY_PREF_PORT), "80")?.toInt()?.let{
                // The C3z builder takes no camera version and one fewer literal argument than
                // makeAccessPointDdnsQr, but it uses the same port, user name and password.
                qr.makeAccessPointDdnsQrForC3z(
                    "",
                    it,
                    pref.getString(getString(R.string.KEY_PREF_DDNS_USER_NAME), "")!!,
                    pref.getString(getString(R.string.KEY_PREF_DDNS_PASSWORD), "")!!,
                    1)})

    }

    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    // CommonFooterInterface (ダミー実装)
    //////////////////////////////////////////////////////////////////////////
    override fun leftButtonClicked(): Boolean {
        // Both footer callbacks have no effect and return true.
        return true
    }
    override fun rightButtonClicked(): Boolean {
        return true
    }
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
}
