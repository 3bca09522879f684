/*
 * Builds click handlers that toggle a channel's favorite status in a FavoriteStore, then copy the
 * store's URL set into Compose state.
 */
package com.torbelia.app.ui

import androidx.compose.runtime.MutableState

import com.torbelia.app.data.Channel
import com.torbelia.app.data.FavoriteStore
import com.torbelia.app.data.RadioStation

internal fun FavoriteStore.FavoriteToggleAction(
    channel: Channel,
    favorites: MutableState<Set<String>>
): () -> Unit = {
    toggle(channel)
    favorites.value = urls()
}

private class FavoriteToggleAction(
    private val favorites: FavoriteStore,
    private val station: RadioStation,
    private val favoriteUrls: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // The station is converted to a Channel before the toggle, and then the same re-read as
        // above follows.
        favorites.toggle(station.toChannel())
        favoriteUrls.value = favorites.urls()
    }
}
