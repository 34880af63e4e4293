/*
 * Shows license texts in a list. onCreateView reads raw resources named license1, license2 and
 * onward, turns each into a string, and gives the strings to a LicenseAdapter attached to the
 * layout's ListView.
 */
package com.renvetro.everio_sync_v4.settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import androidx.fragment.app.Fragment

import com.renvetro.everio_sync_v4.R
import com.renvetro.everio_sync_v4.platform.widget.LicenseAdapter

/**
 * ライセンスのフラグメント
 */
class LicenseFragment() : Fragment() {
    /**
     * Debug flag; while false, the onCreate log call is skipped.
     */
    private var D: Boolean = false
    private val TAG = "EVERIO LicenseFragment"

    /**
     * セットアップ
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (D) Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)


    }

    /**
     * ビュー生成
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ArrayList<String>()

        val adapter = LicenseAdapter()

        val activity = activity
        if( activity != null ) adapter.setCont( activity )
        // Resource suffixes start at 1 and go up without gaps.
        var i = 1
        while (true) {
            var id: Int? = null
            val activity = activity
            val res = activity?.resources
            if( activity != null && res != null ){
                id = res.getIdentifier( "license"+ i, "raw", activity?.packageName)

            }
            // getIdentifier returns 0 when no resource has that name. With license1 to license3
            // present, i=4 ends the loop with three entries.
            if (id == 0) {
                break
            }
             var str: String? = null
            if (id != null) {
                str = LicenseString().getString(activity, id)
            }
            // Without an activity, id stays null and str stays null, so this throws instead of
            // ending the loop.
            str?: throw NullPointerException()
            list.add(str)
            i++
        }

        adapter.setList(list)

        val layout = inflater.inflate( R.layout.license, container, false)
        val view = layout.findViewById<View>(R.id.license_list) as? ListView
        // Throws if the layout has no license_list view or that view is not a ListView.
        view?: throw TypeCastException("null cannot be cast to non-null type android.widget.ListView")
        view.adapter = adapter

        return layout

    }
}
