/*
 * Callback for code that receives a DdnsServerResult.
 */
package com.renvetro.everio_sync_v4

interface DdnsResultInterface {
    fun onDdnsResult(result: DdnsServerResult)
}
