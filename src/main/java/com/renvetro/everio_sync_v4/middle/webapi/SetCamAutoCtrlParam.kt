/*
 * The Light value is a plain String; nothing here limits its values.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class SetCamAutoCtrlParam(var Light:String)
