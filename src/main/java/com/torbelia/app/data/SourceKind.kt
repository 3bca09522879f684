package com.torbelia.app.data

/** Kaynak türü: M3U listesi veya Xtream. */
enum class SourceKind { M3U, XTREAM }
