/*
 * Keeps user shortcuts as a single JSON array string in private SharedPreferences. Every add or
 * remove reads the whole list through all, changes it, and rewrites it through persist. The URL
 * acts as the key: adding a shortcut whose URL already exists removes the old entry and appends
 * the new one at the end.
 */
package com.torbelia.app.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** Kullanıcı kısayolları (ad + URL); SharedPreferences'ta JSON olarak saklanır. */
class ShortcutStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("torbelia_shortcuts", Context.MODE_PRIVATE)

    fun all(): List<Shortcut> {
        val raw = prefs.getString(KEY_SHORTCUTS, null) ?: return emptyList()
        // A missing key, invalid JSON, or any element lacking name or url makes the whole list
        // read as empty.
        return runCatching {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                Shortcut(o.getString("name"), o.getString("url"))
            }
        }.getOrElse { emptyList() }
    }

    fun add(shortcut: Shortcut) {
        val updated = all().filterNot { it.url == shortcut.url } + shortcut
        persist(updated)
    }

    fun remove(url: String) = persist(all().filterNot { it.url == url })

    private fun persist(list: List<Shortcut>) {
        val arr = JSONArray()
        list.forEach { arr.put(JSONObject().put("name", it.name).put("url", it.url)) }
        // apply queues the write to disk without blocking the caller.
        prefs.edit().putString(KEY_SHORTCUTS, arr.toString()).apply()
    }

    private companion object {
        const val KEY_SHORTCUTS = "shortcuts"
    }
}
