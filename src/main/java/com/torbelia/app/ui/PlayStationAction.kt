/*
 * A click action bound to one station. Calling it forwards the player, the preferences, the
 * context, the current-station and usage states, and that station to play.
 */
package com.torbelia.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.torbelia.app.data.ChannelPrefs
import com.torbelia.app.data.RadioStation

/**
 * All dependencies are fixed at construction, so each station needs its own instance.
 */
private class PlayStationAction(
    private val station: RadioStation,
    private val player: ExoPlayer,
    private val prefs: ChannelPrefs,
    private val context: Context,
    private val current: MutableState<RadioStation?>,
    private val usage: MutableState<Map<String, Int>>,
) : () -> Unit {
    override fun invoke() {
        play(player, prefs, context, current, usage, station)
    }
}
