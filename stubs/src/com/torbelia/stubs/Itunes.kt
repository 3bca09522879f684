// Stands in for the iTunes Search API (itunes.apple.com/search): media=podcast, every word of
// term found in a show's name (stubdata/itunes/shows.json), limit. Feeds live under
// stubdata/www/feeds.tb.test/.
package com.torbelia.stubs

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

internal object Itunes {
    // Root lower case plus dropping the dot of "İ" lets "istanbul" match "İstanbul".
    private fun norm(s: String) = s.lowercase(Locale.ROOT).replace("\u0307", "")

    fun handle(path: String, q: Map<String, String>): Reply? {
        if (path != "/search") return null
        val words = norm(q["term"].orEmpty()).split(' ', '+').filter { it.isNotBlank() }
        val hits = if (q["media"] != "podcast" || words.isEmpty()) emptyList() else
            StubServer.objects("itunes/shows.json")
                .filter { show -> words.all { norm(show.optString("collectionName")).contains(it) } }
                .take(q["limit"]?.toIntOrNull() ?: 50)
        return Reply(JSONObject().put("resultCount", hits.size).put("results", JSONArray(hits)))
    }
}
