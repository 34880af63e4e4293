/*
 * Shows the screen for choosing a registration mode. Taps on its WPS and manual access point
 * buttons are forwarded to the host activity through InternalButtonInterface, passing the tapped
 * button's id. Its footer callbacks return true without doing anything.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

class IndoorConnectionRegisterApFragment: Fragment(), CommonFooterInterface {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_indoor_connection_register_ap, container, false)
    }

    override fun leftButtonClicked(): Boolean {
        return true
    }

    override fun rightButtonClicked(): Boolean {
        return true
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps this fragment instance across configuration changes instead of recreating it.
        retainInstance = true
        // If the host does not implement InternalButtonInterface, the safe cast yields null and
        // the tap does nothing.
        this.view!!.findViewById<Button>(R.id.registerWps).setOnClickListener {
            (activity as? InternalButtonInterface)?.onInternalButtonClicked(this.view!!.findViewById<Button>(R.id.registerWps).id)
        }
        this.view!!.findViewById<Button>(R.id.registerAp).setOnClickListener {
            (activity as? InternalButtonInterface)?.onInternalButtonClicked(this.view!!.findViewById<Button>(R.id.registerAp).id)
        }
    }

}
