// Stands in for the radio-browser.info directory (de1/de2/nl1.api.radio-browser.info share one
// data set, stubdata/radio/stations.json): /json/stations/search with countrycode, name,
// hidebroken, order, reverse, offset and limit.
package com.torbelia.stubs

import org.json.JSONArray

internal object Radio {
    fun handle(path: String, q: Map<String, String>): Reply? {
        if (path != "/json/stations/search") return null
        var list = StubServer.objects("radio/stations.json")
        q["countrycode"]?.let { c -> list = list.filter { it.optString("countrycode").equals(c, true) } }
        q["name"]?.let { n -> list = list.filter { it.optString("name").contains(n, true) } }
        if (q["hidebroken"] == "true") list = list.filter { it.optInt("lastcheckok", 1) == 1 }
        q["order"]?.let { key ->
            list = if (list.all { it.opt(key) is Number }) list.sortedBy { it.optDouble(key) }
            else list.sortedBy { it.optString(key).lowercase() }
        }
        if (q["reverse"] == "true") list = list.reversed()
        list = list.drop(q["offset"]?.toIntOrNull() ?: 0).take(q["limit"]?.toIntOrNull() ?: 100_000)
        return Reply(JSONArray(list))
    }
}
