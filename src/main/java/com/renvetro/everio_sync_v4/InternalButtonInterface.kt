/*
 * Callbacks for requesting the previous or next fragment, reporting a clicked button id, or
 * handing over a Bundle labelled with a KindList.
 */
package com.renvetro.everio_sync_v4

import android.os.Bundle

interface InternalButtonInterface {
    fun onPrevFragmentRequest()
    fun onNextFragmentRequest()
    fun onInternalButtonClicked(id: Int)
    fun onNextFragmentRequest(data: Bundle, kind: KindList)
}
