package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

/**
 * 未承認メールでは登録できなかったときに表示するFragment
 */
class ConfirmMailDenySettingFragment : Fragment() , CommonFooterInterface {
    override fun rightButtonClicked(): Boolean {
        TODO("not implemented")
    }

    override fun leftButtonClicked(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_confirm_mail_deny_setting, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView().findViewById<Button>(R.id.reRegistration).setOnClickListener {
            (activity as? InternalButtonInterface)?.onInternalButtonClicked(R.id.registration)
        }

        getView().findViewById<Button>(R.id.abortRegistration).setOnClickListener {
            // キャンセル
            (activity as? InternalButtonInterface)?.onInternalButtonClicked(R.id.complete)
        }
    }
}
