/*
 * Serializable holder for a download's status, progress, and completed versus total item counts.
 */
package com.renvetro.everio_sync_v4

import java.io.Serializable

data class DownloadStatusInfo(

    var status: DOWNLOAD_STATUS,
    var progress: Int,
    var totalNum: Int,
    var completedNum: Int

): Serializable
