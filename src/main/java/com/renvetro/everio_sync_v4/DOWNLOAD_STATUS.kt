/*
 * States a download can be in, including failure outcomes.
 */
package com.renvetro.everio_sync_v4

enum class DOWNLOAD_STATUS {
    INIT,
    TRANSCODING,
    DOWNLOADING,
    DOWNLOADED,
    CANCELED,
    ERROR,
    SIZE_ERROR ,
}
