/*
 * Keeps the list of added sources as one JSON array in a private preferences file. Each change
 * loads the whole list, edits it in memory and writes it all back through persist, so the stored
 * order is the order in which sources were added. A missing username or password is written blank
 * and read back as null.
 */
package com.torbelia.app.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Eklenen kaynaklar; SharedPreferences'ta JSON olarak saklanır. */
class SourceStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("torbelia_sources", Context.MODE_PRIVATE)

    fun loadSources(): List<Source> {
        val raw = prefs.getString(KEY_SOURCES, null) ?: return emptyList()
        // One malformed entry makes the whole read fall back to an empty list.
        return runCatching {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // id, name and url are required; a kind that is missing or unknown becomes M3U
                // instead of failing.
                Source(
                    id = o.getString("id"),
                    name = o.getString("name"),
                    url = o.getString("url"),
                    kind = runCatching { SourceKind.valueOf(o.optString("kind")) }.getOrDefault(SourceKind.M3U),
                    username = o.optString("username").ifBlank { null },
                    password = o.optString("password").ifBlank { null },
                )
            }
        }.getOrElse { emptyList() }
    }

    /** Aynı id'li kaynak varsa yenisiyle değiştirilir. */
    fun addSource(source: Source) = persist(loadSources().filterNot { it.id == source.id } + source)

    fun removeSource(id: String) = persist(loadSources().filterNot { it.id == id })

    /**
     * Writes the full list in the shape that loadSources reads. apply saves in the background, but
     * a read made right after already sees the new value in memory.
     */
    private fun persist(list: List<Source>) {
        val arr = JSONArray()
        list.forEach {
            arr.put(
                JSONObject().put("id", it.id).put("name", it.name).put("url", it.url).put("kind", it.kind.name)
                    .put("username", it.username ?: "").put("password", it.password ?: ""),
            )
        }
        prefs.edit().putString(KEY_SOURCES, arr.toString()).apply()
    }

    private companion object { const val KEY_SOURCES = "sources" }
}
