/*
 * A player listener that copies each isPlaying change the player reports into Compose state, so
 * any UI that reads the state recomposes.
 */
package com.torbelia.app.ui

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

class RadioPlayingListener(private val isPlaying: MutableState<Boolean>) : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
    }
}
