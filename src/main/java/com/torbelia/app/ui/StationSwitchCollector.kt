/*
 * Collects media key codes and switches playback to the next or previous station in allStations,
 * wrapping around at both ends. It finds the current station by stream URL and passes the chosen
 * station to play, together with the player, the preferences, the context and the shared states.
 */
package com.torbelia.app.ui

import android.content.Context
import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.torbelia.app.data.ChannelPrefs
import com.torbelia.app.data.RadioStation
import kotlinx.coroutines.flow.FlowCollector

private class StationSwitchCollector(
    private val allStations: List<RadioStation>,
    private val current: MutableState<RadioStation?>,
    private val player: ExoPlayer,
    private val prefs: ChannelPrefs,
    private val context: Context,
    private val usage: MutableState<Map<String, Int>>,
) : FlowCollector<Int> {
    override suspend fun emit(key: Int) {
        // With no stations there is nothing to index, so the key is ignored.
        if (allStations.isEmpty()) return
        var i = -1
        for (j in allStations.indices) {
            // The first station with a matching URL is taken; if none matches, i stays at -1.
            if (allStations[j].streamUrl == current.value?.streamUrl) { i = j; break }
        }
        // Media-next moves forward, any other key moves back; unknown current station starts at the first one.
        val n = if (i < 0) 0
            else if (key == KeyEvent.KEYCODE_MEDIA_NEXT) (i + 1) % allStations.size
            else (i - 1 + allStations.size) % allStations.size
        // Example with five stations: for i = 4, MEDIA_NEXT gives (4 + 1) % 5 = 0, and for i = 0,
        // any other key gives (0 - 1 + 5) % 5 = 4.
        play(player, prefs, context, current, usage, allStations[n])
    }
}
