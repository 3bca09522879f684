// Stands in for an Xtream Codes panel at http://127.0.0.1:PORT/xtream (stubdata/xtream/panel.json):
// player_api.php login and the actions get_live_categories, get_live_streams (category_id) and
// get_short_epg (stream_id, limit; Base64 titles), and /live/USER/PASS/ID.m3u8 streams, whose
// USER and PASS arrive percent-encoded (the path is raw).
package com.torbelia.stubs

import java.net.URLDecoder
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

internal object Xtream {
    fun handle(path: String, q: Map<String, String>): Reply? {
        val panel = JSONObject(String(StubServer.data("xtream/panel.json")!!))
        val users = panel.getJSONArray("users")
        fun authorized(user: String?, pass: String?) = (0 until users.length()).map { users.getJSONObject(it) }
            .any { it.optString("username") == user && it.optString("password") == pass }
        val streams = panel.getJSONArray("streams").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

        val live = Regex("/live/([^/]+)/([^/]+)/(\\d+)(-\\d+)?\\.(m3u8|ts)").matchEntire(path)
        if (live != null) {
            val (user, pass, id, segment) = live.destructured
            return when {
                !authorized(URLDecoder.decode(user, "UTF-8"), URLDecoder.decode(pass, "UTF-8")) -> Reply(401, "text/plain", "Unauthorized".toByteArray())
                streams.none { it.optString("stream_id") == id } -> null
                segment.isEmpty() -> StubServer.hls(id)
                else -> StubServer.segment
            }
        }
        if (path != "/player_api.php") return null
        // A real panel answers bad credentials with an object, never with the requested array.
        if (!authorized(q["username"], q["password"])) return Reply(JSONObject().put("user_info", JSONObject().put("auth", 0)))
        return Reply(
            when (q["action"]) {
                null -> JSONObject().put("user_info", JSONObject().put("username", q["username"]).put("auth", 1).put("status", "Active"))
                    .put("server_info", JSONObject().put("url", "127.0.0.1"))
                "get_live_categories" -> panel.getJSONArray("categories")
                "get_live_streams" -> JSONArray(streams.filter { s -> q["category_id"].let { it == null || it == s.optString("category_id") } })
                "get_short_epg" -> {
                    val titles = panel.getJSONObject("epg").optJSONArray(q["stream_id"].orEmpty()) ?: JSONArray()
                    val encode = { s: String -> Base64.getEncoder().encodeToString(s.toByteArray()) }
                    JSONObject().put("epg_listings", JSONArray((0 until minOf(titles.length(), q["limit"]?.toIntOrNull() ?: 4)).map {
                        // Each listing here carries only an id, a Base64 title and an empty Base64
                        // description, with no start or end times, which listings from a real
                        // panel include.
                        JSONObject().put("id", it + 1).put("title", encode(titles.getString(it))).put("description", encode(""))
                    }))
                }
                else -> JSONArray()
            },
        )
    }
}
