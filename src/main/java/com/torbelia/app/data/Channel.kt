package com.torbelia.app.data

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
