/*
 * Shows the fragment_ddns_mail_confirm layout and keeps its instance when the activity is
 * recreated.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class DdnsMailConfirmFragment :
    Fragment(),
    CommonFooterInterface {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        this.setRetainInstance(true)

        return inflater!!.inflate(R.layout.fragment_ddns_mail_confirm, container, false)
    }

    /**
     * Both footer buttons report the click as handled and do nothing else.
     */
    override fun leftButtonClicked(): Boolean {
        return true
    }

    override fun rightButtonClicked(): Boolean {
        return true
    }
}
