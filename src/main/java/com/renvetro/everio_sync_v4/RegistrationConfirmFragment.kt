/*
 * Shows a confirmation screen whose button reads the stored DDNS user name and password from
 * default shared preferences and passes them to a DdnsServer sign-up check. The reply comes back
 * through onDdnsResult. A network error, or a sign-up reply without the expected host text, opens
 * a ServerErrorDialogFragment. A matching reply moves the hosting activity on with nextState. The
 * DdnsServer subscription is released in onDestroy.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

class RegistrationConfirmFragment : Fragment(), CommonFooterInterface, DdnsResultInterface {

    /**
     * Built with this fragment as the result listener and the sign-up kind, so its replies arrive
     * in onDdnsResult.
     */
    private val ddns = DdnsServer(this, DdnsServerResult.DDNS_KIND.IS_SIGN_UP)

    override fun leftButtonClicked(): Boolean {
        return true
    }

    override fun rightButtonClicked(): Boolean {
        TODO("not implemented")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing here stops replies from reaching a destroyed fragment.
        ddns.unsubscribe()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Retaining the instance keeps ddns and any pending request across configuration changes.
        retainInstance = true
        return inflater.inflate(R.layout.fragment_registration_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<Button>(R.id.confirmRegister).setOnClickListener {
            val pref = PreferenceManager.getDefaultSharedPreferences(activity!!.applicationContext)
            // Unset keys fall back to an empty string, so the sign-up call still runs with empty
            // credentials; the null check below only covers the nullable return type.
            val username = pref.getString(getString(R.string.KEY_PREF_DDNS_USER_NAME), "")
            val password = pref.getString(getString(R.string.KEY_PREF_DDNS_PASSWORD), "")
            if (username != null && password != null) {
                ddns.isSignUp(username, password)
            }
        }
    }

    override fun onDdnsResult(result: DdnsServerResult) {
        Log.d("onDdnsResult", result.message)
        // Network errors are checked before the kind, so they show the dialog for any request;
        // other non-error results are only logged.
        if (result.result == DdnsServerResult.DDNS_SERVER_RESULT.NETWORK_ERROR) {
            val errorDialog = ServerErrorDialogFragment.newInstance(
                this,
                getString(R.string.SS537)
            )
            errorDialog.show(fragmentManager, "TAG")

        } else if(result.kind == DdnsServerResult.DDNS_KIND.IS_SIGN_UP) {
            // A successful sign-up response refers to the DDNS server host
            val pattern = "dd3.camera-vendor.example".toRegex()
            // containsMatchIn searches anywhere in the message, so a reply holding the host inside
            // a longer URL still counts as success.
            if(!pattern.containsMatchIn(result.message)) {
                val errorDialog = ServerErrorDialogFragment.newInstance(
                    this,
                    getString(R.string.SS643)
                )
                errorDialog.show(fragmentManager, "TAG")
            } else {
                (activity as? InternalButtonBaseActivity)?.nextState()
            }
        }
    }
}
