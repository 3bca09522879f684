/*
 * Reads and writes launcher settings, each under its own key in one private preferences file. Each
 * getter has a fallback for an absent key: no favorites, grid layout, greeting on, and a null
 * role.
 */
package com.torbelia.app.data

import android.content.Context
import android.content.SharedPreferences

/** Persists launcher preferences: favorite apps, layout, greeting and device role. */
class LauncherStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("torbelia_launcher", Context.MODE_PRIVATE)

    /**
     * The stored set has no order, so callers should not rely on the order of this list.
     */
    fun favorites(): List<String> = prefs.getStringSet(KEY_FAVORITES, emptySet())?.toList() ?: emptyList()

    fun setFavorites(packages: Set<String>) {
        // Storing a fresh copy keeps later edits to the caller's set out of the saved preferences.
        prefs.edit().putStringSet(KEY_FAVORITES, packages.toSet()).apply()
    }

    fun layout(): String = prefs.getString(KEY_LAYOUT, LAYOUT_GRID) ?: LAYOUT_GRID

    fun setLayout(layout: String) {
        prefs.edit().putString(KEY_LAYOUT, layout).apply()
    }

    fun greetingEnabled(): Boolean = prefs.getBoolean(KEY_GREETING, true)

    fun setGreetingEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_GREETING, enabled).apply()
    }

    /** [ROLE_DRIVER] or [ROLE_PASSENGER], or null if no role has been stored yet. */
    fun deviceRole(): String? = prefs.getString(KEY_ROLE, null)

    fun setDeviceRole(role: String) {
        prefs.edit().putString(KEY_ROLE, role).apply()
    }

    /**
     * The LAYOUT and ROLE values are public so callers can pass them to the setters; the KEY names
     * are private.
     */
    companion object {
        const val LAYOUT_GRID = "grid"
        const val LAYOUT_DOCK = "dock"
        const val ROLE_DRIVER = "driver"
        const val ROLE_PASSENGER = "passenger"
        private const val KEY_FAVORITES = "favorites"
        private const val KEY_LAYOUT = "layout"
        private const val KEY_GREETING = "greeting"
        private const val KEY_ROLE = "role"
    }
}
