/*
 * Lists the stored favorite channels and hands a tapped one to onPlay together with the whole
 * list, so playback can step through the favorites. The channel list is read from FavoriteStore
 * once, while the set of favorite urls is a separate mutable state that each row's toggle action
 * updates. The header count and each row's star follow that url state, not the list. When the list
 * is empty, a centered hint takes its place.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torbelia.app.data.Channel
import com.torbelia.app.data.FavoriteStore

/** The favorite channels of every source; a tap plays through this list. */
@Composable
fun FavoritesScreen(onBack: () -> Unit, onPlay: (Channel, List<Channel>) -> Unit) {
    val ctx = LocalContext.current
    // remember keeps one store instance across recompositions instead of building a new one on
    // each pass.
    val favoriteStore = remember { FavoriteStore(ctx) }
    // The star toggles through these urls; an unstarred channel stays listed (with an empty star)
    // until the screen is opened again, so a slip can be undone in place.
    val favorites = remember { mutableStateOf(favoriteStore.urls()) }
    val channels = remember { favoriteStore.all() }

    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0B1219), Color(0xFF07090C))))) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            // Counts the live url set, not the rows: after unstarring two of five channels the
            // header reads "3 kanal" while all five rows remain.
            ScreenHeader("Favoriler", "${favorites.value.size} kanal", onBack)
            // Emptiness is judged on the snapshot, so unstarring every row keeps the list on
            // screen rather than switching to the hint.
            if (channels.isEmpty()) {
                Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Text(
                        "Henüz favori kanal yok. Kanal listesinde yıldıza dokunarak ekleyin.",
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 32.dp)
                    )
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 24.dp, top = 2.dp, end = 24.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // FavoriteStore keeps one entry per url, so urls are unique keys here.
                    items(channels, key = { it.url }) { channel ->
                        ChannelRow(channel, channel.url in favorites.value, favoriteStore.FavoriteToggleAction(channel, favorites)) {
                            // The full snapshot is passed, including channels already unstarred
                            // during this visit.
                            onPlay(channel, channels)
                        }
                    }
                }
            }
        }
    }
}
