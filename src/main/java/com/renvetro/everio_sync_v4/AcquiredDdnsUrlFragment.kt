/*
 * Displays a URL handed in through newInstance in a single text view, and both footer buttons
 * return true unconditionally. The URL travels in the arguments bundle under "url" and is read
 * back in onViewCreated, so the key used in both places must match.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * DDNSサーバーから取得したカメラのURLを表示するFragment
 */
class AcquiredDdnsUrlFragment : Fragment(), CommonFooterInterface {

    companion object {
        fun newInstance(url: String): AcquiredDdnsUrlFragment {
            val fragment = AcquiredDdnsUrlFragment()
            val bundleData = Bundle()
            bundleData.putString("url", url)
            fragment.arguments = bundleData
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes instead of recreating it.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_acquired_ddns_url, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the bundle has no "url" entry, getString yields null and the text view shows nothing.
        view.findViewById<TextView>(R.id.acquiredUrl).text = arguments.getString("url")
    }

    override fun leftButtonClicked(): Boolean {
        // Returns true with no check; this screen holds no input.
        return true
    }

    // OK: アクティビティを終了する
    override fun rightButtonClicked(): Boolean {
        return true
    }
}
