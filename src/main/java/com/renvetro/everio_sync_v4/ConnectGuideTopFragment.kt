/*
 * Shows the connection guide's top screen and passes taps on its Direct, Indoor, Outdoor and back
 * image buttons to the host ConnectGuideActivity as view ids. onCreateView inflates the layout,
 * then onViewCreated attaches the listeners. If the host is another activity, the safe cast makes
 * every tap do nothing.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

class ConnectGuideTopFragment : Fragment(), CommonFooterInterface {
    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the framework adds the returned view to container itself;
        // a null inflater throws here.
        return inflater!!.inflate(R.layout.fragment_connect_guide_top, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps this fragment instance across configuration changes such as rotation instead of
        // recreating it.
        retainInstance = true


        // Each listener finds its button again and passes that button's id, so the activity
        // receives R.id.Direct and so on.
        getView()!!.findViewById<ImageButton>(R.id.Direct).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (activity as? ConnectGuideActivity)?.onInternalButtonClicked(getView()!!.findViewById<ImageButton>(R.id.Direct).id)
            }
        })

        getView()!!.findViewById<ImageButton>(R.id.Indoor).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (activity as? ConnectGuideActivity)?.onInternalButtonClicked(getView()!!.findViewById<ImageButton>(R.id.Indoor).id)
            }
        })

        getView()!!.findViewById<ImageButton>(R.id.Outdoor).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (activity as? ConnectGuideActivity)?.onInternalButtonClicked(getView()!!.findViewById<ImageButton>(R.id.Outdoor).id)
            }
        })

        getView()!!.findViewById<ImageButton>(R.id.connect_guide_top_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (activity as? ConnectGuideActivity)?.onInternalButtonClicked(getView()!!.findViewById<ImageButton>(R.id.connect_guide_top_back).id)
            }
        })



    }


    /**
     * Both footer callbacks only return true and take no other action.
     */
    override fun leftButtonClicked(): Boolean {
        return true
    }

    override fun rightButtonClicked(): Boolean {
        return true
    }

}
