package com.torbelia.app.data

/** Eklenmiş bir kaynak (M3U veya Xtream; isteğe bağlı kullanıcı adı/şifre). */
data class Source(
    val id: String,
    val name: String,
    val url: String,
    val kind: SourceKind = SourceKind.M3U,
    val username: String? = null,
    val password: String? = null,
)
