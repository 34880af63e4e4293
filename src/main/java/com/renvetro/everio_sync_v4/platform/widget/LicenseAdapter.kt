/*
 * Supplies a list of license strings to a list view. Each row is inflated from license_item and
 * its text is set in license_txt. setCont must run before any row is built, because getView relies
 * on the inflater it stores. Until setList is called, the count is 0.
 */
package com.renvetro.everio_sync_v4.platform.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.renvetro.everio_sync_v4.R

class LicenseAdapter: BaseAdapter(){
    var licenseList : ArrayList<String>? = null
    var layoutInflater : LayoutInflater? = null
    var context : Context? = null

    fun setCont(context: Context) {
        this.context = context
        this.layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    fun setList(list: ArrayList<String>) {
        this.licenseList = list
    }


    override fun getCount(): Int {
        return this.licenseList?.size ?: 0
    }

    override fun getItem(position: Int): Any? {
        return this.licenseList?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each call inflates a new row rather than reusing convertView. If setCont was never called,
     * lv is null and the cast to TextView throws.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var lv = this.layoutInflater?.inflate(R.layout.license_item, parent, false)
        val txtItem : String? = this.licenseList?.get(position)

        var txtView : TextView = lv?.findViewById<View>(R.id.license_txt) as TextView
        txtView.text = txtItem

        return lv
    }

    /**
     * Returning false for every position makes all rows non-selectable and non-clickable.
     */
    override fun isEnabled(position: Int): Boolean {
        return false
    }
}
