/*
 * Copies the player's isPlaying changes into a Compose state so the screen recomposes when
 * playback starts or stops.
 */
package com.torbelia.app.ui

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

class PodcastScreenPlayerListener internal constructor(
    private val isPlaying: MutableState<Boolean>
) : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
    }
}
