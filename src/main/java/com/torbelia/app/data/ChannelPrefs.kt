/*
 * Keeps two settings in a private preferences file: the list view mode, which defaults to "grid",
 * and a play count per URL stored as one JSON object.
 */
package com.torbelia.app.data

import android.content.Context
import org.json.JSONObject

/** Liste görünümü (grid/list) ve URL başına oynatma sayıları. */
class ChannelPrefs(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("torbelia_channel_prefs", Context.MODE_PRIVATE)

    fun viewMode(): String = prefs.getString(KEY_VIEW, "grid") ?: "grid"

    fun setViewMode(mode: String) {
        prefs.edit().putString(KEY_VIEW, mode).apply()
    }

    /**
     * Stored JSON that cannot be read gives an empty map rather than an error, and a count that is
     * not an integer reads as 0.
     */
    fun usage(): Map<String, Int> = runCatching {
        val o = JSONObject(prefs.getString(KEY_USAGE, null) ?: "{}")
        o.keys().asSequence().associateWith { o.optInt(it) }
    }.getOrElse { emptyMap() }

    fun recordUsage(url: String) {
        // The whole map is read, changed and written back: a URL counted 2 times becomes 3, and a
        // new URL starts at 1.
        val counts = usage().toMutableMap()
        counts[url] = (counts[url] ?: 0) + 1
        prefs.edit().putString(KEY_USAGE, JSONObject(counts).toString()).apply()
    }

    private companion object {
        const val KEY_VIEW = "view_mode"
        const val KEY_USAGE = "usage"
    }
}
