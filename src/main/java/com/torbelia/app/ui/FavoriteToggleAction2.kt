/*
 * A click action, called with no arguments, that toggles the station's toChannel form in the
 * favorite store and then copies the store's URL set into Compose state.
 */
package com.torbelia.app.ui

import androidx.compose.runtime.MutableState
import com.torbelia.app.data.FavoriteStore
import com.torbelia.app.data.RadioStation

private class FavoriteToggleAction2(
    private val favorites: FavoriteStore,
    private val station: RadioStation,
    private val favoriteUrls: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        favorites.toggle(station.toChannel())
        // This read comes after the toggle, so the state holds the updated set.
        favoriteUrls.value = favorites.urls()
    }
}
