/*
 * Fetches a terms-of-service text through DdnsServer, shows it, and reports the user's acceptance
 * to the hosting activity. onViewCreated creates a new DdnsServer and calls getTos, and the reply
 * arrives in onDdnsResult. An OK reply fills the agreement text, and any other result opens a
 * server error dialog. The reload flag, set when saved state exists, stops an OK reply from also
 * requesting the next fragment. onDestroy unsubscribes the server.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

class RegistrationDdnsAgreementFragment : Fragment(), CommonFooterInterface, DdnsResultInterface {
    /**
     * Set only in onViewCreated when savedInstanceState is non-null, so it distinguishes a
     * restored view from the first one.
     */
    private var reload = false
    var ddnsServer = DdnsServer(this, DdnsServerResult.DDNS_KIND.TOS)

    override fun leftButtonClicked(): Boolean {
        return true
    }

    override fun rightButtonClicked(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        ddnsServer.unsubscribe()
    }

    override fun onDdnsResult(result: DdnsServerResult) {
        when (result.result) {
            DdnsServerResult.DDNS_SERVER_RESULT.OK -> {
                // On the first load a successful fetch asks the activity to advance, and the text
                // is still set afterwards.
                if (!reload) {
                    (activity as? InternalButtonInterface)?.onNextFragmentRequest()
                }
            val agreement = view.findViewById<TextView>(R.id.agreement)
                agreement.text = result.message
        }

        else -> ServerErrorDialogFragment.newInstance(this,getString(R.string.SS537)).apply {
            // Targets this fragment with request code 1, and onActivityResult ignores the code.
            setTargetFragment(this@RegistrationDdnsAgreementFragment, 1)
            show(fragmentManager, "TAG")
        } }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (activity as? InternalButtonInterface)?.onPrevFragmentRequest()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this object, with its reload flag and ddnsServer field, across configuration
        // changes.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater!!.inflate(
            R.layout.fragment_registration_ddns_agreement, container, false
        )
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            reload = true
        }
        // Replaces whatever instance the field held before each fetch.
        ddnsServer = DdnsServer(this, DdnsServerResult.DDNS_KIND.TOS)
        ddnsServer.getTos()
        val accept = this.view.findViewById<CheckBox>(R.id.accept)
        accept.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val data = Bundle()
                // Every toggle, checked or unchecked, is sent with KindList.AGREEMENT_STATE under
                // the "agree" key.
                data.putBoolean("agree", isChecked)
                (activity as? InternalButtonInterface)?.onNextFragmentRequest(
                    data,
                    KindList.AGREEMENT_STATE
                )
            }
        })
    }

}
