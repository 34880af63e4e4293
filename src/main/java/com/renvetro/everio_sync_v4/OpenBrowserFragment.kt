/*
 * Shows a layout whose button forwards its id to the host activity, and answers both footer
 * callbacks with true.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

/**
 * 任意のブラウザを立ち上げるのフラグメントクラス。<br>
 */
class OpenBrowserFragment : Fragment(), CommonFooterInterface {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                                  savedInstanceState: Bundle?): View? {
            // Keeps this fragment instance across activity recreation.
            retainInstance = true
            // Passing false lets the framework attach the view to container itself.
            return inflater!!.inflate(R.layout.fragment_open_browser, container, false)
        }

        /**
         * Clicks do nothing when the activity does not implement InternalButtonInterface, because
         * the safe cast yields null.
         */
        override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            (this.view.findViewById(R.id.mailRecvNg) as Button).setOnClickListener { _ ->
                (activity as? InternalButtonInterface)?.onInternalButtonClicked(R.id.mailRecvNg)
            }
        }
        /**
         * Both footer callbacks only return true.
         */
        override fun leftButtonClicked() = true
        override fun rightButtonClicked() = true
    }
