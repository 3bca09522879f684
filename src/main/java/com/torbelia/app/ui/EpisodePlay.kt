/*
 * Turns one episode and its playback context into a no-argument click handler that forwards
 * everything to the shared play function.
 */
package com.torbelia.app.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.torbelia.app.data.ChannelPrefs
import com.torbelia.app.data.PodcastEpisode
import com.torbelia.app.data.PodcastShow

internal class EpisodePlay(
    private val episode: PodcastEpisode,
    private val player: ExoPlayer?,
    private val prefs: ChannelPrefs,
    private val currentEpisode: MutableState<PodcastEpisode?>,
    private val selectedShow: MutableState<PodcastShow?>,
    private val usage: MutableState<Map<String, Int>>
) : () -> Unit {
    override fun invoke() {
        // The player may be null and is passed on unchanged, together with the preferences and the
        // current-episode, selected-show and usage-count states.
        play(player, prefs, currentEpisode, selectedShow, usage, episode)
    }
}
