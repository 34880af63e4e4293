/*
 * Kind of media being downloaded: video or photo.
 */
package com.renvetro.everio_sync_v4

enum class DOWNLOAD_KIND {
    VIDEO ,
    PHOTO ,
}
