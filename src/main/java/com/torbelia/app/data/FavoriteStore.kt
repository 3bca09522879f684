package com.torbelia.app.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Favori kanallar, istasyonlar ve bölümler; URL anahtardır. */
class FavoriteStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("torbelia_favorites", Context.MODE_PRIVATE)

    fun all(): List<Channel> {
        val raw = prefs.getString(KEY_FAVORITES, null) ?: return emptyList()
        return runCatching {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                Channel(
                    id = o.optString("id"),
                    name = o.optString("name"),
                    url = o.getString("url"),
                    logo = o.optString("logo").ifBlank { null },
                    group = o.optString("group").ifBlank { null },
                    epgId = o.optString("epgId").ifBlank { null },
                    country = o.optString("country").ifBlank { null },
                )
            }
        }.getOrElse { emptyList() }
    }

    fun urls(): Set<String> = all().map { it.url }.toSet()

    /** Favoride ise çıkarır, değilse sona ekler; yeni URL kümesini döner. */
    fun toggle(channel: Channel): Set<String> {
        val current = all()
        val updated = if (current.any { it.url == channel.url }) current.filterNot { it.url == channel.url } else current + channel
        val arr = JSONArray()
        updated.forEach { c ->
            arr.put(
                JSONObject().put("id", c.id).put("name", c.name).put("url", c.url)
                    .put("logo", c.logo ?: "").put("group", c.group ?: "")
                    .put("epgId", c.epgId ?: "").put("country", c.country ?: ""),
            )
        }
        prefs.edit().putString(KEY_FAVORITES, arr.toString()).apply()
        return updated.map { it.url }.toSet()
    }

    /** Radyo istasyonu için: [urls] ekrandaki küme; kayıt yine depodan okunup yazılır. */
    fun toggle(urls: Set<String>, station: RadioStation): Set<String> =
        toggle(Channel(station.id, station.name, station.streamUrl, station.favicon, "Radyo"))

    private companion object { const val KEY_FAVORITES = "favorites" }
}
