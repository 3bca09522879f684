package com.torbelia.app.data

/** Başlatılabilir, kurulu bir uygulama. */
data class AppEntry(val packageName: String, val label: String)
