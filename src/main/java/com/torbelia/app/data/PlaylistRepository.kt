/*
 * Loads a source's channel list, trying a fresh fetch first and falling back to a per-source JSON
 * cache in filesDir. Xtream sources go through XtreamClient; M3U sources are downloaded over
 * HTTP(S) or read from disk and then parsed. Only a non-empty fresh list overwrites the cache, and
 * the demo URL skips fetching and caching entirely.
 */
package com.torbelia.app.data

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** Playlist yükler: önce yerel disk önbelleğine bakar, sonra ya taze indirir ya da yerel dosyadan
 *  okur (başarısızsa eski önbelleğe düşer). Geçerli taze liste dosyaya cache'lenir. */
class PlaylistRepository(
    private val context: Context,
) {
    private val xtreamClient = XtreamClient()

    // Demo içerik: ağ/önbellek yolunu atla.
    suspend fun load(source: Source): List<Channel> = withContext(Dispatchers.IO) {
        if (source.url == "demo://samples") {
            return@withContext DemoContent.channels
        }
        // The cache is read before fetching, so the old list is still available if the fresh
        // attempt fails.
        val cached = readCache(source)
        // Önce TAZE ile dene; başarısız olursa ESKİ önbelleğe düş. Başarısız taze veri önbelleği ezmez.
        val fresh = runCatching {
            val parsed = when (source.kind) {
                SourceKind.XTREAM -> xtreamClient.loadChannels(source)
                SourceKind.M3U -> {
                    // The scheme check ignores case; anything that is not http or https is treated
                    // as a local path.
                    val text = if (source.url.startsWith("http://", true) || source.url.startsWith("https://", true)) {
                        download(source.url)
                    } else {
                        readLocalFile(source.url)
                    }
                    M3uParser.parse(text)
                }
            }
            // Sıfır kanal = başarısız say → önbelleği ezme, eskiye düş.
            if (parsed.isEmpty()) throw IOException("Liste boş döndü")
            parsed
        }
        // Yalnızca geçerli (boş değil) taze liste önbelleğe yazılır.
        if (fresh.isSuccess) writeCache(source, fresh.getOrThrow())
        // Fresh list first, then a non-empty cache, otherwise an IOException carrying the fetch
        // error's message. For example, an HTTP 500 with a 40-channel cache returns those 40
        // channels, while an empty cache throws "Sunucu hatası: HTTP 500".
        fresh.getOrNull() ?: cached?.takeIf { it.isNotEmpty() } ?: throw IOException(
            fresh.exceptionOrNull()?.message ?: "Bağlantı kurulamadı"
        )
    }

    /** Şimdi yayında: Xtream kaynağında o kanalın EPG başlığı; diğer kaynaklarda null. */
    suspend fun nowPlaying(source: Source, channel: Channel): String? =
        if (source.kind == SourceKind.XTREAM) xtreamClient.nowPlaying(source, channel) else null

    private fun cacheFile(source: Source): File {
        // The key is the hex hash of id followed by url, so changing either one points the source
        // at a different file.
        val key = Integer.toHexString((source.id + source.url).hashCode())
        return File(context.filesDir, "playlist-$key.json")
    }

    /**
     * A missing file returns null; a malformed file or channel also yields null through getOrNull.
     */
    private fun readCache(source: Source): List<Channel>? = runCatching {
        val file = cacheFile(source)
        if (!file.exists()) return@runCatching null
        val arr = JSONArray(file.readText())
        (0 until arr.length()).map { i -> arr.getJSONObject(i).toChannel() }
    }.getOrNull()

    private fun writeCache(source: Source, channels: List<Channel>) {
        // Write errors are swallowed, so a failed cache write never fails a load that already has
        // fresh data.
        runCatching {
            val arr = JSONArray()
            channels.forEach { arr.put(it.toJson()) }
            cacheFile(source).writeText(arr.toString())
        }
    }

    // --- IO ---

    private fun download(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        with(connection) {
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout = READ_TIMEOUT_MS
            instanceFollowRedirects = true
            requestMethod = "GET"
            setRequestProperty("User-Agent", "TorbeLia/0.4")
        }
        return try {
            val code = connection.responseCode
            // Non-2xx codes throw here, and load's runCatching turns that into a cache fallback.
            if (code !in 200..299) throw IOException("Sunucu hatası: HTTP $code")
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Disconnect runs in finally, so the connection is released on both success and error.
            connection.disconnect()
        }
    }

    private fun readLocalFile(path: String): String {
        val cleaned = path.removePrefix("file://")
        val file = File(cleaned)
        if (!file.exists()) throw IOException("Dosya bulunamadı: ${file.absolutePath}")
        return file.readText()
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 15_000
        const val READ_TIMEOUT_MS = 30_000
    }
}
