/*
 * Shows the first DDNS registration step. A link text view is drawn underlined and, when tapped,
 * opens its own text as a URL. A registration button reports its view id to the hosting activity.
 * Both footer callbacks return true without further action.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

class RegistrationDdns1stFragment : Fragment(), CommonFooterInterface {


    override fun leftButtonClicked(): Boolean {
        return true
    }

    override fun rightButtonClicked(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retaining the instance keeps this fragment across configuration changes instead of
        // recreating it.
        retainInstance = true


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_registration_ddns1st, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // OR-ing adds the underline flag while keeping the paint flags already set.
        this.view!!.findViewById<TextView>(R.id.ddnsLink).paintFlags = this.view!!.findViewById<TextView>(R.id.ddnsLink).paintFlags or
                Paint.UNDERLINE_TEXT_FLAG
        this.view!!.findViewById<TextView>(R.id.ddnsLink).setOnClickListener {
            // The destination is the link's displayed text, read at tap time, so changing that
            // text in the layout changes where the viewer goes.
            val uri = Uri.parse(this.view!!.findViewById<TextView>(R.id.ddnsLink).text.toString())
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        // The safe cast makes the click do nothing when the activity is not an
        // InternalButtonInterface; the activity picks its response from the button id.
        this.view!!.findViewById<Button>(R.id.registrationDdns).setOnClickListener {
            (activity as? InternalButtonInterface)?.onInternalButtonClicked(this.view!!.findViewById<Button>(R.id.registrationDdns).id)
        }
    }

}
