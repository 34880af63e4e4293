/*
 * Offers the registerAp and registerWps buttons and hands each tap to the hosting activity through
 * InternalButtonInterface.onInternalButtonClicked, passing the tapped button's view id. The
 * activity decides what follows. If the activity does not implement that interface, the as? cast
 * yields null and the tap is dropped. The footer callbacks are placeholders that report true.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

class OutdoorConnectionRegisterCameraFragment :
    Fragment(),
    CommonFooterInterface
{

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater!!.inflate(
            R.layout.fragment_outdoor_connection_register_camera,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment instance is retained across activity recreation, but the listeners are set
        // again on every new view, since they belong to that view's buttons.
        setRetainInstance(true)

        // Each listener looks its button up again at click time to send its id, so the id sent is
        // R.id.registerAp here and R.id.registerWps below.
        getView().findViewById<Button>(R.id.registerAp).setOnClickListener {
            (activity as? InternalButtonInterface?)?.let{ _activity ->
                _activity.onInternalButtonClicked(getView().findViewById<Button>(R.id.registerAp).id)
            }
        }

        getView().findViewById<Button>(R.id.registerWps).setOnClickListener {
            (activity as? InternalButtonInterface?)?.let{ _activity ->
                _activity.onInternalButtonClicked(getView().findViewById<Button>(R.id.registerWps).id)
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    // CommonFooterInterface (ダミー実装)
    override fun leftButtonClicked(): Boolean {
        // Both footer callbacks return true with no other effect.
        return true
    }
    override fun rightButtonClicked(): Boolean {
        return true
    }
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
}
