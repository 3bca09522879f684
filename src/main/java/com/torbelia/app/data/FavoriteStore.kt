package com.torbelia.app.data

import android.content.Context
import org.json.JSONArray

/** Favori kanallar, istasyonlar ve bölümler; URL anahtardır. */
class FavoriteStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("torbelia_favorites", Context.MODE_PRIVATE)

    fun all(): List<Channel> {
        val raw = prefs.getString(KEY_FAVORITES, null) ?: return emptyList()
        return runCatching {
            val arr = JSONArray(raw)
            // getString makes an entry without a url unreadable, and with it the whole list.
            (0 until arr.length()).map { i -> arr.getJSONObject(i).let { it.toChannel(url = it.getString("url")) } }
        }.getOrElse { emptyList() }
    }

    fun urls(): Set<String> = all().map { it.url }.toSet()

    /** Favoride ise çıkarır, değilse sona ekler; yeni URL kümesini döner. */
    fun toggle(channel: Channel): Set<String> {
        val current = all()
        val updated = if (current.any { it.url == channel.url }) current.filterNot { it.url == channel.url } else current + channel
        val arr = JSONArray()
        updated.forEach { arr.put(it.toJson()) }
        prefs.edit().putString(KEY_FAVORITES, arr.toString()).apply()
        return updated.map { it.url }.toSet()
    }

    /** Radyo istasyonu için: [urls] ekrandaki küme; kayıt yine depodan okunup yazılır. */
    fun toggle(urls: Set<String>, station: RadioStation): Set<String> =
        toggle(Channel(station.id, station.name, station.streamUrl, station.favicon, "Radyo"))

    private companion object { const val KEY_FAVORITES = "favorites" }
}
