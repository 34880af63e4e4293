/*
 * Shows the QR-code creation top screen and passes clicks on its two buttons, as their view ids,
 * to the host activity when it is an InternalButtonBaseActivity. Each resume registers this
 * fragment with CameraConnection, so a camera disconnect shows a one-button dialog. An activity
 * result with request code 1 starts TopScreenActivity and finishes the current activity.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.renvetro.everio_sync_v4.platform.dialog.OneButtonDialogFragment

class QrCodeCreateTopFragment : Fragment(), CommonFooterInterface, CameraConnectionInterface {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The framework keeps this instance across configuration changes instead of recreating it
        // with the activity.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves attaching to the fragment manager, which adds the returned view to
        // the container itself.
        val rootView = inflater!!.inflate(
            R.layout.fragment_qr_code_create_top, container, false
        )
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The id is read back from the same button, so it equals R.id.registrationAP; any other
        // host activity makes the click do nothing.
        this.view.findViewById<Button>(R.id.registrationAP).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    (activity as? InternalButtonBaseActivity)?.onInternalButtonClicked(
                        this@QrCodeCreateTopFragment.view.findViewById<Button>(R.id.registrationAP).id
                    )
                }
            }
        )
        this.view.findViewById<Button>(R.id.ddnsQrcode).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    (activity as? InternalButtonBaseActivity)?.onInternalButtonClicked(
                        this@QrCodeCreateTopFragment.view.findViewById<Button>(R.id.ddnsQrcode).id
                    )
                }
            }
        )
    }

    /**
     * フラグメントのリジューム時コールバック
     */
    override fun onResume() {
        CameraConnection.setCallBack(this, activity)
        super.onResume()
    }

    override fun onDisconnectCamera(result: CameraConnectionInterface.RESULT) {
        // The result argument is not checked, so every reported disconnect shows the same message.
        OneButtonDialogFragment.newInstance(this, getString(R.string.SS784)).show(fragmentManager, "TAG")
    }

    override fun leftButtonClicked(): Boolean {
        return true
    }

    override fun rightButtonClicked(): Boolean {
        // not implemented
        TODO("not implemented")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored, and super is not called.
        if (requestCode == 1) {
            startActivity(Intent(activity, TopScreenActivity::class.java))
            activity.finish()
        }
    }
}
