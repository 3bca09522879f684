package com.torbelia.app.data

/** Bir İnternet Radyosu istasyonu (radio-browser.info dizininden). */
data class RadioStation(
    val id: String,
    val name: String,
    val streamUrl: String,
    val favicon: String?,
    val tags: String?,
)
