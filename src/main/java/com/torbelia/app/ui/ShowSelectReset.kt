/*
 * Click handler that switches to another show after clearing the previous show's episode list and
 * search query and resetting the filter to ALL.
 */
package com.torbelia.app.ui

import androidx.compose.runtime.MutableState
import com.torbelia.app.data.PodcastEpisode
import com.torbelia.app.data.PodcastShow

internal class ShowSelectReset(
    private val show: PodcastShow,
    private val episodes: MutableState<List<PodcastEpisode>>,
    private val episodeQuery: MutableState<String>,
    private val filter: MutableState<PodcastFilter>,
    private val selectedShow: MutableState<PodcastShow?>
) : () -> Unit {
    override fun invoke() {
        episodes.value = emptyList()
        episodeQuery.value = ""
        filter.value = PodcastFilter.ALL
        // The show is assigned last, so the cleared list, empty query and ALL filter are already
        // set when selectedShow changes.
        selectedShow.value = show
    }
}
