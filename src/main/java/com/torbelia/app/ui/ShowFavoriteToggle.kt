/*
 * Click handler that toggles a show's favorite entry in the store, then replaces the favorite-URL
 * state with the store's current set so dependent UI recomposes.
 */
package com.torbelia.app.ui

import androidx.compose.runtime.MutableState
import com.torbelia.app.data.FavoriteStore
import com.torbelia.app.data.PodcastShow

internal class ShowFavoriteToggle(
    private val favorites: FavoriteStore,
    private val show: PodcastShow,
    private val favoriteUrls: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        favorites.toggle(show.toChannel())
        favoriteUrls.value = favorites.urls()
    }
}
