/*
 * Fetches live channels and their current programme titles from an Xtream-style player_api
 * endpoint, using blocking HTTP on the IO dispatcher. loadChannels first reads the live categories
 * to map category ids to group names, then reads the live streams and turns each one into a
 * Channel. Each channel's id carries an "xt-" prefix, and its playback URL embeds the credentials.
 * nowPlaying strips that prefix to request the short EPG and returns the first listing's title, or
 * null on any failure. Every request is built from normalizeBase and apiUrl and sent through
 * fetchJson.
 */
package com.torbelia.app.data

import android.net.Uri
import android.util.Base64
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class XtreamClient {

    suspend fun loadChannels(source: Source): List<Channel> = withContext(Dispatchers.IO) {
        val base = normalizeBase(source.url)
        val user = source.username.orEmpty()
        val pass = source.password.orEmpty()

        // Categories are optional: an exception or a non-array reply leaves groupNames empty, so
        // every channel gets a null group.
        val categories = runCatching {
            fetchJson(apiUrl(base, user, pass, "get_live_categories"))
        }.getOrNull()
        val groupNames = hashMapOf<String, String>()
        if (categories is JSONArray) {
            for (i in 0 until categories.length()) {
                val c = categories.optJSONObject(i) ?: continue
                groupNames[c.optString("category_id")] = c.optString("category_name")
            }
        }

        // Unlike the category request, a failure here propagates to the caller.
        val streams = fetchJson(apiUrl(base, user, pass, "get_live_streams"))
        val list = ArrayList<Channel>()
        if (streams !is JSONArray) {
            throw IOException("Xtream yanıtı okunamadı")
        }

        for (i in 0 until streams.length()) {
            val item = streams.optJSONObject(i) ?: continue
            val streamId = item.optString("stream_id")
            // Entries without a stream_id are skipped because both the channel id and the playback
            // URL depend on it.
            if (streamId.isBlank()) continue
            val name = item.optString("name").ifBlank { "Kanal $streamId" }
            // The literal text "null" counts as missing, the same as a blank value.
            val icon = item.optString("stream_icon").takeIf { it.isNotBlank() && it != "null" }
            val tvgId = item.optString("epg_channel_id").takeIf { it.isNotBlank() && it != "null" }
            list += Channel(
                id = "xt-$streamId",
                name = name,
                url = "$base/live/${Uri.encode(user)}/${Uri.encode(pass)}/$streamId.m3u8",
                logo = icon,
                group = groupNames[item.optString("category_id")],
                epgId = tvgId,
            )
        }
        list
    }

    suspend fun nowPlaying(source: Source, channel: Channel): String? = withContext(Dispatchers.IO) {
        runCatching {
            val base = normalizeBase(source.url)
            // Depends on the "xt-" ids built in loadChannels; an id without the prefix passes
            // through unchanged.
            val streamId = channel.id.removePrefix("xt-")
            val epg = fetchJson(
                apiUrl(
                    base, source.username.orEmpty(), source.password.orEmpty(),
                    "get_short_epg", "&stream_id=$streamId&limit=1",
                ),
            ) as? JSONObject
            val listings = epg?.optJSONArray("epg_listings")
            val first = listings?.optJSONObject(0)
            // A title that is blank after decoding and trimming becomes null.
            first?.optString("title")?.let { decode(it).trim().ifBlank { null } }
        }.getOrNull()
    }

    /**
     * Only the credentials are encoded here, so extra must start with & and be encoded already.
     */
    private fun apiUrl(
        base: String,
        user: String,
        pass: String,
        action: String,
        extra: String = "",
    ) = "$base/player_api.php?username=${enc(user)}&password=${enc(pass)}&action=$action$extra"

    private fun enc(v: String) = URLEncoder.encode(v, "UTF-8")

    /**
     * Returns the input unchanged if Base64 decoding throws.
     */
    private fun decode(value: String): String = runCatching {
        String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8)
    }.getOrDefault(value)

    /**
     * Kullanıcı m3u linkini yapıştırabilir — bunu sağlayıcı tabanına çeviririz.
     */
    private fun normalizeBase(input: String): String {
        var u = input.trim()
        u = u.substringBefore("/get.php")
        u = u.substringBefore("/player_api.php")
        u = u.substringBefore("/xmltv.php")
        return u.trimEnd('/')
    }

    private fun fetchJson(url: String): Any {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 30_000
            requestMethod = "GET"
            setRequestProperty("User-Agent", "TorbeLia/0.2")
        }
        try {
            // Reading responseCode sends the request; any status outside 200..299 raises an
            // IOException.
            val code = conn.responseCode
            if (code !in 200..299) throw IOException("Sunucu hatası: HTTP $code")
            // nextValue can return a JSONObject, a JSONArray or a primitive, so callers type-check
            // the result.
            return conn.inputStream.bufferedReader(Charsets.UTF_8)
                .use { JSONTokener(it.readText()).nextValue() }
        } finally {
            // The disconnect in finally runs both after the body is read and on any error.
            conn.disconnect()
        }
    }
}
