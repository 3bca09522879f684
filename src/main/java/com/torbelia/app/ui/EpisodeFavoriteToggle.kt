/*
 * Click handler that flips one episode's favorite state in the store and then copies the store's
 * favorite URLs into Compose state so the screen recomposes.
 */
package com.torbelia.app.ui

import androidx.compose.runtime.MutableState
import com.torbelia.app.data.FavoriteStore
import com.torbelia.app.data.PodcastEpisode
import com.torbelia.app.data.PodcastShow

internal class EpisodeFavoriteToggle(
    private val favorites: FavoriteStore,
    private val episode: PodcastEpisode,
    private val selectedShow: MutableState<PodcastShow?>,
    private val favoriteUrls: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        favorites.toggle(episode.toChannel(selectedShow.value))
        // Reads the URLs back from the store after the toggle, so the state follows whatever the
        // store holds.
        favoriteUrls.value = favorites.urls()
    }
}
