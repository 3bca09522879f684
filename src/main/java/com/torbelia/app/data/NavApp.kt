package com.torbelia.app.data

/** A navigation app identified by its package name and label. */
data class NavApp(val packageName: String, val label: String)
