/*
 * A no-argument action fixed to a single station. When invoked, it hands play the player, the
 * preferences, the context, the current-station and usage map states, and its station.
 */
package com.torbelia.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.torbelia.app.data.ChannelPrefs
import com.torbelia.app.data.RadioStation

/**
 * Every field is set at construction, so a different station needs a new instance.
 */
private class PlayStationAction2(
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
