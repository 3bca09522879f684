package com.torbelia.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.torbelia.app.data.Channel
import com.torbelia.app.data.ChannelPrefs
import com.torbelia.app.data.PodcastEpisode
import com.torbelia.app.data.PodcastShow

// PLACEHOLDER: replaced by the real screen.
@Composable
fun PodcastScreen(onBack: () -> Unit) {}

@Composable
internal fun PodcastChip(label: String, selected: Boolean, onClick: () -> Unit) {}

internal fun play(
    player: ExoPlayer?,
    prefs: ChannelPrefs,
    currentEpisode: MutableState<PodcastEpisode?>,
    selectedShow: MutableState<PodcastShow?>,
    usage: MutableState<Map<String, Int>>,
    episode: PodcastEpisode,
) {}

internal fun PodcastEpisode.toChannel(show: PodcastShow?): Channel = Channel(audioUrl, title, audioUrl)

internal fun PodcastShow.toChannel(): Channel = Channel(id, title, feedUrl)
