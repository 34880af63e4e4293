/*
 * Pairs a command string with a SetCamAutoCtrlParam holding the light setting.
 */
package com.renvetro.everio_sync_v4.middle.webapi

data class SetCamAutoCtrl(
  var Command: String,
  var Params: SetCamAutoCtrlParam
)
