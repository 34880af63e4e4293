/*
 * Declares a one-method callback contract taking two integer codes and optional bytes.
 */
package com.renvetro.everio_sync_v4.platform.dialog

interface ButtonDialogInterface {
    /**
     * Implementers must handle a null data argument.
     */
    fun onDialogResult(from: Int, result: Int, data: ByteArray?)
}
