/*
 * Shows a list of online radio stations that the user can search, filter, favorite and play in a
 * single media player. RadioScreen loads the stations once, and again after each retry. It then
 * narrows them by filter chip and by search text, and shows them as a grid or a list. Tapping a
 * station, or pressing a next or previous media key, goes through the local play function. That
 * function swaps the player's item, records usage and the last played channel, then refreshes the
 * usage map that feeds the frequent list. The player's listener drives isPlaying, which the bottom
 * bar reads for its play or pause button.
 */
package com.torbelia.app.ui

import android.content.Context
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ViewList
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.torbelia.app.data.Channel
import com.torbelia.app.data.ChannelPrefs
import com.torbelia.app.data.FavoriteStore
import com.torbelia.app.data.LastPlayedStore
import com.torbelia.app.data.RadioBrowser
import com.torbelia.app.data.RadioStation
import com.torbelia.app.ui.theme.accent

@Composable
fun RadioScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    // Both stores are built once per screen with remember, so recomposition does not recreate
    // them. The view mode, favorites and usage read from them are cached in state and only re-read
    // when this screen writes to them.
    val prefs = remember { ChannelPrefs(ctx) }
    val favoriteStore = remember { FavoriteStore(ctx) }
    var state by remember { mutableStateOf<RadioState>(RadioState.Loading) }
    var current by remember { mutableStateOf<RadioStation?>(null) }
    var isPlaying by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    var filter by remember { mutableStateOf(RadioFilter.ALL) }
    var viewMode by remember { mutableStateOf(prefs.viewMode()) }
    // favorites is replaced wholesale by favoriteStore.toggle, never changed in place. That
    // replacement is what makes the remember blocks and icons that read it update.
    var favorites by remember { mutableStateOf(favoriteStore.urls()) }
    var usage by remember { mutableStateOf(prefs.usage()) }
    // This is a counter whose only job is to key the loading effect below; each increment starts a
    // fresh download.
    var reloads by remember { mutableStateOf(0) }
    // There is one player for the whole screen, remembered so it survives recomposition. Every
    // station change reuses it through setMediaItem.
    val player = remember { ExoPlayer.Builder(ctx).build() }

    // This keeps `isPlaying` in step with the player, including pauses the player makes on its
    // own. When the screen leaves, the listener is removed and the player released.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) { isPlaying = playing }
        }
        player.addListener(listener)
        RadioPlayerDisposable(player, listener)
    }
    // Setting Loading first makes the header and body show the spinner again on a retry, before
    // the result of topStations replaces it. Any exception becomes Failed, with a fixed fallback
    // text when the exception has no message.
    LaunchedEffect(reloads) {
        state = RadioState.Loading
        state = runCatching { RadioBrowser().topStations() }
            .fold(
                onSuccess = { RadioState.Ready(it) },
                onFailure = { RadioState.Failed(it.message ?: "Radyo listesi yüklenemedi") }
            )
    }
    // The list is empty unless loading has succeeded. Because of this, the search field and chips
    // at the condition further down stay hidden while loading or after a failure.
    val stations = (state as? RadioState.Ready)?.stations.orEmpty()
    // Favorites keep the order of the loaded list, and this is recomputed only when the list or
    // the favorites set changes.
    val favoriteStations = remember(stations, favorites) { stations.filter { it.streamUrl in favorites } }
    val frequentStations = remember(stations, usage) {
        // Only stations with a recorded count are kept, highest count first. For example, counts
        // A=3 and B=7 give B then A. sortedByDescending is stable, so equal counts keep list
        // order.
        stations.filter { usage[it.streamUrl] != null }.sortedByDescending { usage[it.streamUrl] ?: 0 }
    }
    val activeList = when (filter) {
        RadioFilter.FAVORITES -> favoriteStations
        RadioFilter.FREQUENT -> frequentStations
        RadioFilter.ALL -> stations
    }
    // A query that is empty or only spaces shows the whole active list. Otherwise the name or tags
    // must contain the query, ignoring case, and a station with null tags can only match by name.
    val filtered = if (query.isBlank()) activeList else activeList.filter {
        it.name.contains(query, true) || (it.tags?.contains(query, true) == true)
    }

    // This local function captures the screen's state. current is set first so the bottom bar
    // appears at once. setMediaItem replaces whatever was playing, and playWhenReady starts sound
    // once prepare has buffered enough. usage is re-read after recordUsage so the frequent list
    // and its chip count update right away.
    fun play(station: RadioStation) {
        current = station
        player.setMediaItem(MediaItem.fromUri(station.streamUrl))
        player.prepare(); player.playWhenReady = true
        prefs.recordUsage(station.streamUrl)
        LastPlayedStore(ctx).save(station.toChannel(), "Radyo")
        usage = prefs.usage()
    }

    // Keyed on the list, so the collector sees the loaded stations rather than the first, empty one.
    LaunchedEffect(stations) {
        MediaKeyRouter.events.collect { key ->
            if (stations.isEmpty()) return@collect
            // The match is by stream URL, and the result is -1 when nothing is playing or the
            // current station is not in the loaded list.
            val index = stations.indexOfFirst { it.streamUrl == current?.streamUrl }
            val next = when (key) {
                // mod wraps at both ends. With 5 stations, index 4 goes to 0 on next and index 0
                // goes to 4 on previous. An index of -1 goes to 0 on next. Keys move through the
                // full loaded list, not the filtered one shown.
                KeyEvent.KEYCODE_MEDIA_NEXT -> (index + 1).mod(stations.size)
                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> (index - 1).mod(stations.size)
                else -> return@collect
            }
            play(stations[next])
        }
    }

    // The Box lets the now-playing bar, drawn after the Column, overlay the bottom of the
    // scrolling lists.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0B1219), Color(0xFF07090C))))) {
        Column(
            Modifier.fillMaxSize().safeDrawingPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) { BackArrow() }
                Spacer(Modifier.width(6.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text("Radyo", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
                    Text(
                        when (val s = state) {
                            is RadioState.Ready -> "${s.stations.size} istasyon"
                            is RadioState.Failed -> "Yüklenemedi"
                            RadioState.Loading -> "Yükleniyor..."
                        },
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // This flips between "grid" and "list" and saves the choice at once. Any stored
                // value other than "grid" is drawn as the list.
                IconButton(onClick = { viewMode = if (viewMode == "grid") "list" else "grid"; prefs.setViewMode(viewMode) }) {
                    Icon(
                        if (viewMode == "grid") Icons.AutoMirrored.Rounded.ViewList else Icons.Rounded.GridView,
                        "Görünüm",
                        tint = MaterialTheme.colorScheme.onBackground
                    )
                }
            }

            // The search field and chips appear only when loading has succeeded with at least one
            // station.
            if (stations.isNotEmpty()) {
                OutlinedTextField(
                    value = query, onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                    placeholder = { Text("İstasyon veya tür ara", style = MaterialTheme.typography.bodyLarge) },
                    leadingIcon = { MagnifierIcon() },
                    singleLine = true, shape = RoundedCornerShape(16.dp)
                )
                Spacer(Modifier.height(10.dp))
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    item { RadioChip("Tümü", filter == RadioFilter.ALL) { filter = RadioFilter.ALL } }
                    item {
                        // Chip counts come from the unsearched favorite and frequent lists, so
                        // typing a query does not change them.
                        RadioChip("Favoriler (${favoriteStations.size})", filter == RadioFilter.FAVORITES) {
                            filter = RadioFilter.FAVORITES
                        }
                    }
                    item {
                        RadioChip("Sık dinlenen (${frequentStations.size})", filter == RadioFilter.FREQUENT) {
                            filter = RadioFilter.FREQUENT
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
            }

            when (val s = state) {
                RadioState.Loading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    CircularProgressIndicator(color = accent)
                }
                is RadioState.Failed -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(s.message, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // Incrementing reloads restarts the loading effect, which sets Loading and
                        // fetches the list again.
                        TextButton(onClick = { state = RadioState.Loading; reloads++ }) { Text("Tekrar dene") }
                    }
                }
                is RadioState.Ready -> if (filtered.isEmpty()) {
                    Box(Modifier.fillMaxSize(), Alignment.Center) {
                        Text(
                            when (filter) {
                                RadioFilter.FAVORITES -> "Henüz favori istasyon yok"
                                RadioFilter.FREQUENT -> "Henüz dinleme geçmişi yok"
                                RadioFilter.ALL -> "Aramanızla eşleşen istasyon yok"
                            },
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                } else if (viewMode == "grid") {
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(164.dp),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 24.dp, top = 2.dp, end = 24.dp, bottom = if (current != null) 116.dp else 24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The key joins id and stream URL and must be unique within the list.
                        // Compose lazy layouts throw if two items share a key, for example when
                        // the same station appears twice.
                        items(filtered, key = { "${it.id}${it.streamUrl}" }) { station ->
                            RadioTile(
                                station = station,
                                isFavorite = station.streamUrl in favorites,
                                isCurrent = current?.streamUrl == station.streamUrl,
                                onToggleFavorite = { favorites = favoriteStore.toggle(favorites, station) },
                                onPlay = { play(station) }
                            )
                        }
                    }
                } else {
                    LazyColumn(
                        Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 24.dp, top = 2.dp, end = 24.dp,
                            bottom = if (current != null) 116.dp else 24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        items(filtered, key = { "${it.id}${it.streamUrl}" }) { station ->
                            RadioRow(
                                station = station,
                                isFavorite = station.streamUrl in favorites,
                                isCurrent = current?.streamUrl == station.streamUrl,
                                onToggleFavorite = { favorites = favoriteStore.toggle(favorites, station) },
                                onPlay = { play(station) }
                            )
                        }
                    }
                }
            }
        }

        // Copying the delegated state into a local val lets the null check smart-cast, so station
        // can be used as non-null inside.
        val station = current
        if (station != null) {
            Surface(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(16.dp),
                shape = RoundedCornerShape(20.dp), color = Color(0xFF101922)
            ) {
                Row(
                    Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RemoteLogo(station.favicon, station.name, Modifier.size(44.dp), false)
                    Spacer(Modifier.width(14.dp))
                    Text(
                        station.name,
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Box(
                        Modifier.size(48.dp).clip(RoundedCornerShape(50)).background(accent)
                            .clickable { if (isPlaying) player.pause() else player.play() },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                            null,
                            tint = Color(0xFF001B3F)
                        )
                    }
                }
            }
        }
    }
}

/** Plays [station] the way RadioScreen's own play does, on state held outside the screen. */
internal fun play(
    player: ExoPlayer,
    prefs: ChannelPrefs,
    context: Context,
    current: MutableState<RadioStation?>,
    usage: MutableState<Map<String, Int>>,
    station: RadioStation,
) {
    // The same steps as the screen's play, in the same order. The caller owns current and usage as
    // MutableState, so writing .value is what notifies whatever reads them.
    current.value = station
    player.setMediaItem(MediaItem.fromUri(station.streamUrl))
    player.prepare(); player.playWhenReady = true
    prefs.recordUsage(station.streamUrl)
    LastPlayedStore(context).save(station.toChannel(), "Radyo")
    usage.value = prefs.usage()
}

/**
 * The category label is the fixed "Radyo", matching the label passed to LastPlayedStore.save.
 */
internal fun RadioStation.toChannel(): Channel = Channel(id, name, streamUrl, favicon, "Radyo")

/**
 * The chip shows the selected state with the accent fill, and leaves the choice of filter to the
 * caller's onClick.
 */
@Composable
internal fun RadioChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label, style = MaterialTheme.typography.bodyMedium) },
        shape = RoundedCornerShape(14.dp),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
            selectedContainerColor = accent,
            selectedLabelColor = Color(0xFF001B3F)
        )
    )
}

/**
 * The grid cell has a fixed 158 dp height so rows line up whatever the name length. clip comes
 * before clickable so the ripple follows the rounded corners. The favorite button sits over the
 * top-end corner in its own Box layer. Because IconButton handles its own click, tapping the heart
 * toggles the favorite without starting playback.
 */
@Composable
private fun RadioTile(
    station: RadioStation,
    isFavorite: Boolean,
    isCurrent: Boolean,
    onToggleFavorite: () -> Unit,
    onPlay: () -> Unit
) {
    Surface(
        Modifier.height(158.dp).clip(RoundedCornerShape(20.dp)).clickable(onClick = onPlay),
        shape = RoundedCornerShape(20.dp),
        color = if (isCurrent) Color(0xFF112B44) else MaterialTheme.colorScheme.surfaceVariant
    ) {
        Box {
            Column(
                Modifier.fillMaxSize().padding(horizontal = 10.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                RemoteLogo(station.favicon, station.name, Modifier.size(54.dp), false)
                Spacer(Modifier.height(10.dp))
                Text(
                    station.name,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The tags line is drawn only when tags are non-null, so cells without tags center
                // just the logo and name.
                station.tags?.let { tags ->
                    Text(
                        tags,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            IconButton(onClick = onToggleFavorite, modifier = Modifier.align(Alignment.TopEnd).size(36.dp)) {
                FavoriteIcon(isFavorite)
            }
        }
    }
}

/**
 * In the list variant the whole row is the play target. The trailing play icon has no click of its
 * own, so tapping it reaches the row's clickable.
 */
@Composable
private fun RadioRow(
    station: RadioStation,
    isFavorite: Boolean,
    isCurrent: Boolean,
    onToggleFavorite: () -> Unit,
    onPlay: () -> Unit
) {
    Surface(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).clickable(onClick = onPlay),
        shape = RoundedCornerShape(18.dp),
        color = if (isCurrent) Color(0xFF112B44) else MaterialTheme.colorScheme.surfaceVariant
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RemoteLogo(station.favicon, station.name, Modifier.size(44.dp), false)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text the leftover width, so long names ellipsize instead of
            // pushing the favorite and play icons off the row.
            Column(Modifier.weight(1f)) {
                Text(
                    station.name,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                station.tags?.let { tags ->
                    Text(
                        tags,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            IconButton(onClick = onToggleFavorite) { FavoriteIcon(isFavorite) }
            Icon(Icons.Rounded.PlayArrow, "Çal", tint = accent)
        }
    }
}

/**
 * Grid and list both use this icon. Only the outline versus filled shape and the tint change with
 * isFavorite, while the content description stays the same in both states.
 */
@Composable
private fun FavoriteIcon(isFavorite: Boolean) {
    Icon(
        if (isFavorite) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
        "Favori",
        tint = if (isFavorite) accent else MaterialTheme.colorScheme.onSurfaceVariant
    )
}
