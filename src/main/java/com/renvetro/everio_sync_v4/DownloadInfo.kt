/*
 * Holds the fields of one download item, and is Serializable so it can be put into a Bundle or
 * Intent extra.
 */
package com.renvetro.everio_sync_v4

import java.io.Serializable

data class DownloadInfo(var index: Int, var start: Int, var duration: Int,
                        var kind: DOWNLOAD_KIND, var type: String, var resolution: String, var reduced: Boolean,
                        var date: String
) : Serializable
