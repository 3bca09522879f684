package com.torbelia.app.data

import org.json.JSONObject

/** Bir kanal ya da oynatılabilir öğe (TV, radyo, podcast bölümü veya yerel dosya). */
data class Channel(
    val id: String,
    val name: String,
    val url: String,
    val logo: String? = null,
    val group: String? = null,
    val epgId: String? = null,
    val country: String? = null,
)

/** The stored form of a channel, kept by the playlist cache and the favorites; a null field is "". */
internal fun Channel.toJson(): JSONObject = JSONObject()
    .put("id", id).put("name", name).put("url", url)
    .put("logo", logo ?: "").put("group", group ?: "")
    .put("epgId", epgId ?: "").put("country", country ?: "")

/** Reads [toJson]'s form back; a blank optional field becomes null. */
internal fun JSONObject.toChannel(url: String = optString("url")): Channel = Channel(
    id = optString("id"),
    name = optString("name"),
    url = url,
    logo = optString("logo").ifBlank { null },
    group = optString("group").ifBlank { null },
    epgId = optString("epgId").ifBlank { null },
    country = optString("country").ifBlank { null },
)
