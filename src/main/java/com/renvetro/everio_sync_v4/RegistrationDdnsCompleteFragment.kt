/*
 * Shows the fixed completion layout and lets both footer buttons proceed by returning true.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class RegistrationDdnsCompleteFragment : Fragment(), CommonFooterInterface {
    override fun onCreateView(
            inflater: LayoutInflater?, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Set while the view is being created, so the fragment object is kept across configuration
        // changes.
        retainInstance = true
        val view = inflater!!.inflate(
                R.layout.fragment_registration_ddns_complete, container, false
        )
        return view
    }

    override fun leftButtonClicked(): Boolean {
        return true
    }

    override fun rightButtonClicked(): Boolean {
        return true
    }

}
