/*
 * Shows three QR code images for a camera access point, built from the account and network values
 * passed in through the fragment arguments. newInstance packs the values into a Bundle, and
 * onViewCreated reads them back to ask QrCode for one image per camera version resource (C8B,
 * C6B), plus one from makeAccessPointDdnsQrForC3z. onResume registers the fragment with
 * CameraConnection, so a disconnect shows a one-button dialog. onActivityResult with request code
 * 1 starts TopScreenActivity and finishes the host activity.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.renvetro.everio_sync_v4.platform.dialog.OneButtonDialogFragment

class QrcodeAccessPointFragment : Fragment(), CommonFooterInterface, CameraConnectionInterface {

    companion object {
        /**
         * The Bundle keys written here must match the keys onViewCreated reads back. The ints are
         * stored as given, with no range checks.
         */
        fun newInstance(ddnsValid:Int, userName:String, password:String, port:Int, upnp:Int, url:String): QrcodeAccessPointFragment {
            val fragment = QrcodeAccessPointFragment()
            val bundleData = Bundle()
            bundleData.putString("url", url)
            bundleData.putString("userName", userName)
            bundleData.putString("password", password)
            bundleData.putInt("port", port)
            bundleData.putInt("upnp", upnp)
            bundleData.putInt("ddnsValid", ddnsValid)
            fragment.arguments = bundleData
            return fragment
        }
    }

    /**
     * CameraConnection calls this through the callback set in onResume. The result value is
     * ignored, so every outcome shows the same dialog, and this fragment is passed to the dialog
     * factory.
     */
    override fun onDisconnectCamera(result: CameraConnectionInterface.RESULT) {
        val dialog: OneButtonDialogFragment = OneButtonDialogFragment.newInstance(this, getString(R.string.SS784))
        dialog.show(fragmentManager, "TAG")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the fragment object and its arguments survive activity
        // recreation instead of being rebuilt.
        retainInstance = true
        super.onCreate(savedInstanceState)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val qr = QrCode(activity)

        val accessPointQr: ImageView = view.findViewById(R.id.accessPointQr)
        // If the userName argument is missing, let yields null and the image is cleared without
        // calling QrCode. When userName is present, a missing password throws NullPointerException
        // through the !! operator.
        val userName = arguments.getString("userName")
        accessPointQr.setImageBitmap(
                userName?.let {
                    // The camera version integer from resources selects the QR variant. The port,
                    // ddnsValid and upnp values are shared with the second image.
                    qr.makeAccessPointDdnsQr(
                            resources.getInteger(R.integer.camera_version_C8B),
                            "",
                            arguments.getInt("port"),
                            arguments.getInt("ddnsValid"),
                            userName,
                            arguments.getString("password")!!,
                            arguments.getInt("upnp"))
                })

        // The same arguments are read again, so this image differs from the first only in the C6B
        // version resource.
        val accessPointQr2: ImageView = view.findViewById(R.id.accessPointQr2)
        val userName2 = arguments.getString("userName")
        accessPointQr2.setImageBitmap(
                userName2?.let {
                    qr.makeAccessPointDdnsQr(
                            resources.getInteger(R.integer.camera_version_C6B),
                            "",
                            arguments.getInt("port"),
                            arguments.getInt("ddnsValid"),
                            userName2,
                            arguments.getString("password")!!,
                            arguments.getInt("upnp"))
                })

        val accessPointQr3: ImageView = view.findViewById(R.id.accessPointQr3)
        val userName3 = arguments.getString("userName")
        accessPointQr3.setImageBitmap(
                userName3?.let {
                    // This generator takes no version or ddnsValid value, only the port,
                    // credentials and upnp.
                    qr.makeAccessPointDdnsQrForC3z(
                            "",
                            arguments.getInt("port"),
                            userName3,
                            arguments.getString("password")!!,
                            arguments.getInt("upnp"))
                })
    }

    /**
     * 本Fragmentにおけるレイアウトの設定
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                                         savedInstanceState: Bundle?): View? {
        // inflater is nullable in this signature, so a null inflater fails here with
        // NullPointerException.
        if (inflater == null) throw NullPointerException()
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_qrcode_access_point, container, false)
    }

    /**
     * Footer clicks do nothing here beyond returning true.
     */
    override fun leftButtonClicked(): Boolean {
        return true
    }

    override fun rightButtonClicked(): Boolean {
        return true
    }

    override fun onResume() {
        // The callback is registered again on every resume, before super, so disconnects reach
        // onDisconnectCamera while this screen is active.
        CameraConnection.setCallBack(this, activity)
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 is handled. resultCode and data are ignored, and any other code does
        // nothing.
        if(requestCode == 1) {
            val mainIntent = Intent(activity, TopScreenActivity::class.java)
            startActivity(mainIntent)
            activity.finish()
        }
    }
}
