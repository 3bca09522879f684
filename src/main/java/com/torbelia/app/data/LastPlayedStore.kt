/*
 * Keeps one most-recently-played channel, with a caller-supplied kind, as a single JSON string
 * under one key in a private preferences file. Each save replaces the earlier record, and get
 * reads it back or returns null when nothing is stored or the text cannot be parsed.
 */
package com.torbelia.app.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/** Stores the last played channel. */
class LastPlayedStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("torbelia_last_played", Context.MODE_PRIVATE)

    fun save(channel: Channel, kind: String) {
        val obj = JSONObject()
            .put("id", channel.id)
            .put("name", channel.name)
            .put("url", channel.url)
            .put("logo", channel.logo ?: "")
            .put("group", channel.group ?: "")
            .put("kind", kind)
        // Null logo and group are written as empty strings, and get turns blank values back into
        // null.
        prefs.edit().putString(KEY_LAST, obj.toString()).apply()
    }

    fun get(): Entry? {
        val raw = prefs.getString(KEY_LAST, null) ?: return null
        // A malformed stored value makes get return null instead of throwing, and a missing kind
        // reads back as TV.
        return runCatching {
            val o = JSONObject(raw)
            Entry(
                channel = Channel(
                    id = o.optString("id"),
                    name = o.optString("name"),
                    url = o.optString("url"),
                    logo = o.optString("logo").takeIf { it.isNotBlank() },
                    group = o.optString("group").takeIf { it.isNotBlank() },
                ),
                kind = o.optString("kind", "TV"),
            )
        }.getOrNull()
    }

    data class Entry(val channel: Channel, val kind: String)

    private companion object { const val KEY_LAST = "last" }
}
