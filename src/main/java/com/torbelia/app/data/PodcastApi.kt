/*
 * Fetches podcast data over HTTP and turns it into PodcastShow and PodcastEpisode values. search
 * queries the iTunes Search API and keeps each result that has a feed URL. episodes downloads that
 * feed and scrapes its items with regular expressions rather than an XML parser. Both run on
 * Dispatchers.IO through the blocking get helper, which throws IOException on non-2xx responses.
 */
package com.torbelia.app.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Podcast aramasi iTunes Search API'si uzerinden (anahtarsiz) yapilir; bolumler
 * herkese acik RSS akisindan ayrisitirilir.
 */
class PodcastApi {

    suspend fun search(term: String, limit: Int = 25): List<PodcastShow> = withContext(Dispatchers.IO) {
        val encoded = URLEncoder.encode(term, "UTF-8")
        // URL-encoding keeps spaces and non-ASCII letters intact in the query, and results come
        // from the TR store only.
        val raw = get("https://itunes.apple.com/search?media=podcast&country=TR&limit=$limit&term=$encoded")
        val root = JSONObject(raw)
        val results = root.optJSONArray("results") ?: return@withContext emptyList()
        buildList {
            for (i in 0 until results.length()) {
                val item = results.optJSONObject(i) ?: continue
                val feed = item.optString("feedUrl")
                // A show without a feed is dropped, since episodes needs that URL; optString
                // returns an empty string for a missing key, so that case is caught here too.
                if (feed.isNullOrBlank()) continue
                add(
                    PodcastShow(
                        id = item.optString("collectionId"),
                        title = item.optString("collectionName").ifBlank { "Podcast" },
                        author = item.optString("artistName").ifBlank { null },
                        artwork = item.optString("artworkUrl600").ifBlank { null },
                        feedUrl = feed,
                    ),
                )
            }
        }
    }

    /**
     * RSS akisindan en fazla 60 bolum okur. Basligi ya da enclosure URL'si
     * olmayan bir `<item>` atlanir, islem kesilmez.
     */
    suspend fun episodes(feedUrl: String): List<PodcastEpisode> = withContext(Dispatchers.IO) {
        val xml = get(feedUrl)
        // Text before the first "<item" is the channel header, so it is dropped.
        val chunks = xml.split("<item").drop(1)
        buildList {
            for (chunk in chunks) {
                val title = extractTag(chunk, "title") ?: continue
                val enclosure = Regex("""<enclosure[^>]*url="([^"]+)"""").find(chunk)
                val url = enclosure?.groupValues?.getOrNull(1)?.takeIf { it.isNotBlank() } ?: continue
                val published = extractTag(chunk, "pubDate")
                add(PodcastEpisode(title = title, audioUrl = url, publishedAt = published))
                // The check comes after add, so the list stops at exactly 60 episodes.
                if (size >= 60) break
            }
        }
    }

    private fun extractTag(block: String, tag: String): String? {
        val regex = Regex("<$tag[^>]*>(.*?)</$tag>", RegexOption.DOT_MATCHES_ALL)
        val value = regex.find(block)?.groupValues?.getOrNull(1) ?: return null
        // A CDATA wrapper is removed only when it begins and ends the raw value, and blank text
        // becomes null.
        return value.removePrefix("<![CDATA[").removeSuffix("]]>").trim().ifBlank { null }
    }

    private fun get(url: String): String {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 30_000
            requestMethod = "GET"
            instanceFollowRedirects = true
            setRequestProperty("User-Agent", "TorbeLia/0.3")
        }
        return try {
            // Reading responseCode sends the request, and a status outside 200..299 becomes an
            // IOException.
            if (connection.responseCode !in 200..299) {
                throw IOException("Podcast kaynağı hatası: HTTP ${connection.responseCode}")
            }
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // This runs on success and failure alike.
            connection.disconnect()
        }
    }
}
