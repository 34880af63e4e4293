package com.renvetro.everio_sync_v4

interface CommonFooterInterface {
    fun leftButtonClicked() : Boolean
    fun rightButtonClicked() : Boolean
}
