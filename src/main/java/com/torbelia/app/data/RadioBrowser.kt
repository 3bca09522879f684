/*
 * Fetches the most-voted radio stations for a country from the radio-browser directory, trying
 * each mirror host in turn on the IO dispatcher. topStations builds the query, get does a blocking
 * HTTP GET and returns the body, and parse turns the JSON array into RadioStation values. A host
 * whose request throws or yields an empty list is skipped, and an IOException is raised only after
 * every host has been tried.
 */
package com.torbelia.app.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** Internet-Radyo dizinini radio-browser API'sinden (anahtarsız, açık) çeker. */
class RadioBrowser {

    /** [countryCode] ülkesindeki en çok oylanan [limit] istasyon. Sunucular arası dener. */
    suspend fun topStations(countryCode: String = "TR", limit: Int = 120): List<RadioStation> = withContext(Dispatchers.IO) {
        // Only countryCode is URL-encoded. With the defaults the query ends in
        // countrycode=TR&hidebroken=true&order=votes&reverse=true&limit=120.
        val query = "countrycode=" + URLEncoder.encode(countryCode, "UTF-8") +
            "&hidebroken=true&order=votes&reverse=true&limit=" + limit
        var lastError: Exception? = null
        for (host in HOSTS) {
            val stations = runCatching { parse(get("https://$host/json/stations/search?$query")) }
            // An empty result counts as a miss, so the loop moves on to the next host.
            stations.getOrNull()?.let { if (it.isNotEmpty()) return@withContext it }
            // This is overwritten on each pass, so it holds only the last host's error, or null if
            // that host answered with an empty list.
            lastError = stations.exceptionOrNull() as? Exception
        }
        throw IOException(lastError?.message ?: "Radyo dizinine ulaşılamadı")
    }

    private fun parse(raw: String): List<RadioStation> {
        val arr = JSONArray(raw)
        val out = mutableListOf<RadioStation>()
        for (i in 0 until arr.length()) {
            // Array elements that are not objects are skipped.
            val o = arr.optJSONObject(i) ?: continue
            // url_resolved is preferred and url is the fallback; an entry with neither is dropped.
            val url = o.optString("url_resolved").ifBlank { o.optString("url") }
            if (url.isBlank()) continue
            out += RadioStation(
                id = o.optString("stationuuid"),
                name = o.optString("name").ifBlank { "Radyo" },
                streamUrl = url,
                favicon = o.optString("favicon").ifBlank { null },
                tags = o.optString("tags").ifBlank { null },
            )
        }
        return out
    }

    private fun get(url: String): String {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 12000; readTimeout = 20000; requestMethod = "GET"
            setRequestProperty("User-Agent", "TorbeLia/0.4")
        }
        try {
            // A non-2xx status throws before the body is read, and finally disconnects in every
            // case.
            if (conn.responseCode !in 200..299) throw IOException("Radyo dizini hatası: HTTP ${conn.responseCode}")
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    private companion object {
        val HOSTS = listOf("de1.api.radio-browser.info", "de2.api.radio-browser.info", "nl1.api.radio-browser.info")
    }
}
