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
        val list = allStations
        // Returning here also keeps the modulo below from dividing by zero.
        if (list.isEmpty()) return
        val state = current
        var i = -1
        for (j in list.indices) {
            // Stations match by stream URL; no current station or no match leaves i at -1.
            if (list[j].streamUrl == state.value?.streamUrl) { i = j; break }
        }
        // Media-next moves forward, any other key moves back; unknown current station starts at the first one.
        val n = if (i < 0) 0 else if (key == KeyEvent.KEYCODE_MEDIA_NEXT) (i + 1) % list.size else (i - 1 + list.size) % list.size
        // With 5 stations at index 0, a back key wraps to index 4.
        play(player, prefs, context, state, usage, list[n])
    }
}
