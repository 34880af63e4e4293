/*
 * Holds the outcome of one DDNS server request: its kind, its success or failure class, and the
 * returned message and cookie.
 */
package com.renvetro.everio_sync_v4

class DdnsServerResult {
    enum class DDNS_SERVER_RESULT {
        OK,
        SERVER_SIDE_ERROR,
        NETWORK_ERROR
    }
    enum class DDNS_KIND {
        REGISTRATION,
        GET_URL,
        TOS,
        COMPLETE_MESSAGE,
        IS_SIGN_UP,
        OTHER
    }

    /**
     * Starts as OTHER and OK with empty strings until a consumer fills it in.
     */
    var kind = DDNS_KIND.OTHER
    var result = DDNS_SERVER_RESULT.OK
    var message = ""
    var cookie = ""
}
