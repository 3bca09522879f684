package com.torbelia.app.data

/** Tarayıcı kısayolu: görünen ad ve adres. */
data class Shortcut(val name: String, val url: String)
