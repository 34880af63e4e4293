/*
 * Reads a raw resource as UTF-8 text, returning null when there is no context or reading fails.
 */
package com.renvetro.everio_sync_v4.settings

import android.content.Context
import android.util.Log

import java.io.IOException

/**
 * ライセンス文(rawリソース)の読み込み
 */
class LicenseString {
    private val TAG = "EVERIO LicenseString"

    /**
     * rawリソース id のテキストを返す。読めない場合は null
     */
    fun getString(context: Context?, id: Int): String? {
        // A null context returns null before any stream opens.
        val stream = context?.resources?.openRawResource(id) ?: return null
        return try {
            stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            Log.d(TAG, "getString: " + e.message)
            null
        }
    }
}
