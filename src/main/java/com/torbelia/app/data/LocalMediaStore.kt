/*
 * Remembers one folder tree URI as a string in its own preferences file, and treeUri gives null
 * until one is set.
 */
package com.torbelia.app.data

import android.content.Context
import android.content.SharedPreferences

/** Persists the chosen local media folder as a tree URI. */
class LocalMediaStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("torbelia_local_media", Context.MODE_PRIVATE)

    fun treeUri(): String? = prefs.getString(KEY_TREE, null)

    fun setTreeUri(uri: String?) {
        // Passing null removes the key, so treeUri returns null again.
        prefs.edit().putString(KEY_TREE, uri).apply()
    }

    private companion object { const val KEY_TREE = "tree_uri" }
}
