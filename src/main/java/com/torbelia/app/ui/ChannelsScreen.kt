/*
 * Loads one source's channels and shows them as a grid or a list that can be searched. Loading
 * runs in an effect keyed on the source and a retry counter. Its result feeds a chain of derived
 * lists: groups and countries for the chip rows, the favorite and frequent subsets, and then the
 * list narrowed by quick filter, group, country and search. Favorites and play counts come from
 * the two preference stores, and tapping a channel hands it and the list currently shown to
 * onPlay.
 */
package com.torbelia.app.ui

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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ViewList
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.torbelia.app.data.Channel
import com.torbelia.app.data.ChannelPrefs
import com.torbelia.app.data.FavoriteStore
import com.torbelia.app.data.PlaylistRepository
import com.torbelia.app.data.Source
import com.torbelia.app.ui.theme.accent
import kotlinx.coroutines.CancellationException

/**
 * All state here is local and remembered only while the screen is composed, so leaving the screen
 * and coming back starts a fresh load with the filters and search reset.
 */
@Composable
fun ChannelsScreen(
    source: Source,
    repository: PlaylistRepository,
    onBack: () -> Unit,
    onPlay: (Channel, List<Channel>) -> Unit,
) {
    val ctx = LocalContext.current
    val prefs = remember { ChannelPrefs(ctx) }
    val favoriteStore = remember { FavoriteStore(ctx) }
    // Starts as Loading so the spinner shows before the effect runs for the first time.
    var state by remember { mutableStateOf<LoadState>(LoadState.Loading) }
    // Serves only as a key for the load effect and is never shown; each retry raises it by one.
    var reloads by remember { mutableStateOf(0) }
    var query by remember { mutableStateOf("") }
    // Read from prefs once; after that the toggle changes this state and saves it, so the two stay
    // in step.
    var viewMode by remember { mutableStateOf(prefs.viewMode()) }
    // The chip pieces take the MutableState itself, so these are held as states, not delegates.
    val quickFilter = remember { mutableStateOf(QuickFilter.ALL) }
    val selectedGroup = remember { mutableStateOf<String?>(null) }
    val selectedCountry = remember { mutableStateOf<String?>(null) }
    // Seeded once from the store's URL set, then passed together with each channel to
    // FavoriteToggleAction.
    val favorites = remember { mutableStateOf(favoriteStore.urls()) }
    // Usage only changes in the player, and returning from it composes this screen anew.
    val usage = remember { prefs.usage() }

    // Changing `reloads` cancels and reruns the load. A cancelled load must not be reported as a
    // failure, so cancellation is rethrown instead of turned into Failed.
    LaunchedEffect(source, reloads) {
        // Reset before loading so that a retry after a failure shows the spinner again instead of
        // the old message.
        state = LoadState.Loading
        state = try {
            LoadState.Ready(repository.load(source))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An exception without a message falls back to a fixed text.
            LoadState.Failed(e.message ?: "Kanal listesi yüklenemedi")
        }
    }

    // Empty unless the load is Ready, so while loading or after a failure every derived list is
    // empty and the search field and chip rows are hidden.
    val channels = (state as? LoadState.Ready)?.channels.orEmpty()
    // Blank groups are dropped, and the sort ignores case but distinct does not, so "News" and
    // "news" stay as two chips next to each other. The list is recomputed only when the loaded
    // channels change.
    val groups = remember(channels) {
        channels.mapNotNull { it.group?.takeIf(String::isNotBlank) }.distinct().sortedBy { it.lowercase() }
    }
    // Unlike groups, countries are not checked for blanks and sort with case mattering, so "NL"
    // comes before "de".
    val countries = remember(channels) { channels.mapNotNull { it.country }.distinct().sorted() }
    // Favorites and usage are matched by stream URL, as FavoriteStore and ChannelPrefs key them.
    val favoriteChannels = remember(channels, favorites.value) { channels.filter { it.url in favorites.value } }
    // Keeps only channels with a recorded count, highest first, and ties keep playlist order
    // because the sort is stable. For example, counts {a: 3, b: 5, c: 3} over playlist order a, b,
    // c give b, a, c. A URL listed twice appears twice.
    val frequentChannels = remember(channels, usage) {
        channels.filter { usage[it.url] != null }.sortedByDescending { usage[it.url] ?: 0 }
    }
    // The quick filter picks the base list and the group, country and search filters apply on top
    // of it, so Favorites with a group selected shows only the favorites in that group. None of
    // this is remembered, so it is recomputed on every composition.
    val activeList = when (quickFilter.value) {
        QuickFilter.FAVORITES -> favoriteChannels
        QuickFilter.FREQUENT -> frequentChannels
        QuickFilter.ALL -> channels
    }
    // Group, country and search narrow the active list together; a null selection or a blank
    // query lets everything through.
    val filtered = activeList.filter { channel ->
        (selectedGroup.value == null || channel.group == selectedGroup.value) &&
            (selectedCountry.value == null || channel.country == selectedCountry.value) &&
            (query.isBlank() || channel.name.contains(query.trim(), ignoreCase = true))
    }

    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0B1219), Color(0xFF07090C))))) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            // The subtitle counts every loaded channel, not the filtered ones, so it does not
            // change as filters or search narrow the view.
            ScreenHeader(
                source.name,
                when (val s = state) {
                    is LoadState.Ready -> "${s.channels.size} kanal"
                    is LoadState.Failed -> "Yüklenemedi"
                    LoadState.Loading -> "Yükleniyor..."
                },
                onBack
            ) {
                // Same toggle as the radio list: the mode is shared through ChannelPrefs and saved
                // at once.
                IconButton(onClick = { viewMode = if (viewMode == "grid") "list" else "grid"; prefs.setViewMode(viewMode) }) {
                    Icon(
                        if (viewMode == "grid") Icons.AutoMirrored.Rounded.ViewList else Icons.Rounded.GridView,
                        "Görünüm",
                        tint = MaterialTheme.colorScheme.onBackground
                    )
                }
            }

            // The search field and chips appear only once a list with at least one channel has
            // loaded.
            if (channels.isNotEmpty()) {
                OutlinedTextField(
                    value = query, onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                    placeholder = { Text("Kanal ara", style = MaterialTheme.typography.bodyLarge) },
                    leadingIcon = { MagnifierIcon() },
                    singleLine = true, shape = RoundedCornerShape(16.dp)
                )
                Spacer(Modifier.height(10.dp))
                // The favorite and frequent chips also receive the subsets computed above.
                ChipRow {
                    item { AllFilterChip(quickFilter) }
                    item { FavoritesFilterChip(favoriteChannels, quickFilter) }
                    item { FrequentFilterChip(frequentChannels, quickFilter) }
                }
                // The group and country rows appear only when at least one channel has that field.
                if (groups.isNotEmpty()) {
                    ChipRow {
                        item { AllGroupsChip(selectedGroup) }
                        items(groups) { group ->
                            GroupChip(group, selectedGroup.value == group, selectedGroup.groupFilterAction(group))
                        }
                    }
                }
                if (countries.isNotEmpty()) {
                    ChipRow {
                        item { AllCountriesChip(selectedCountry) }
                        items(countries) { code ->
                            GroupChip(code, selectedCountry.value == code, selectedCountry.countryFilterAction(code))
                        }
                    }
                }
                Spacer(Modifier.height(4.dp))
            }

            when (val s = state) {
                LoadState.Loading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    CircularProgressIndicator(color = accent)
                }
                is LoadState.Failed -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            s.message,
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(horizontal = 32.dp)
                        )
                        // Raising the counter changes the effect's key, which reruns the load, and
                        // the load sets Loading first.
                        TextButton(onClick = { reloads++ }) { Text("Tekrar dene") }
                    }
                }
                is LoadState.Ready -> if (filtered.isEmpty()) {
                    // The message depends only on the quick filter; with ALL it puts the empty
                    // result down to the selection, which covers group, country and search alike.
                    Box(Modifier.fillMaxSize(), Alignment.Center) {
                        Text(
                            when (quickFilter.value) {
                                QuickFilter.FAVORITES -> "Henüz favori kanal yok"
                                QuickFilter.FREQUENT -> "Henüz izleme geçmişi yok"
                                QuickFilter.ALL -> "Seçiminizle eşleşen kanal yok"
                            },
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                } else if (viewMode == "grid") {
                    // Adaptive cells fit as many columns of at least 164dp as the width allows.
                    // For example, 700dp wide minus 48dp of padding leaves 652dp; with 12dp gaps,
                    // 3 columns fit (3 × 164 + 2 × 12 = 516) but 4 do not (692), so 3 columns
                    // share the width. Tapping a tile passes the clicked channel and the whole
                    // filtered list to onPlay.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(164.dp),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 24.dp, top = 2.dp, end = 24.dp, bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // No keys: playlists often repeat a URL or an id, and lazy keys must be
                        // unique, so items are keyed by position.
                        items(filtered) { channel ->
                            ChannelTile(
                                channel = channel,
                                isFavorite = channel.url in favorites.value,
                                onToggleFavorite = favoriteStore.FavoriteToggleAction(channel, favorites),
                                onPlay = { onPlay(channel, filtered) }
                            )
                        }
                    }
                } else {
                    // Same items and callbacks as the grid, one full-width row each, and likewise
                    // keyed by position.
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 24.dp, top = 2.dp, end = 24.dp, bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        items(filtered) { channel ->
                            ChannelRow(
                                channel = channel,
                                isFavorite = channel.url in favorites.value,
                                onToggleFavorite = favoriteStore.FavoriteToggleAction(channel, favorites),
                                onPlay = { onPlay(channel, filtered) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared layout for the three chip rows: side padding matching the screen, 10dp gaps and 8dp of
 * space below.
 */
@Composable
private fun ChipRow(content: LazyListScope.() -> Unit) {
    LazyRow(
        modifier = Modifier.padding(bottom = 8.dp),
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        content = content
    )
}

/** The channel list's filter chip: the radio chip under the name its chip files call. */
@Composable
internal fun GroupChip(label: String, selected: Boolean, onClick: () -> Unit) = RadioChip(label, selected, onClick)

/** One line under the channel name: its group and country, whichever are known. */
private fun Channel.subtitle(): String? =
    listOfNotNull(group?.takeIf(String::isNotBlank), country).joinToString(" · ").ifBlank { null }

/**
 * A fixed 158dp height keeps grid rows even whatever the length of the name; the Box lets the
 * favorite button sit over the top-right corner of the centered content.
 */
@Composable
private fun ChannelTile(channel: Channel, isFavorite: Boolean, onToggleFavorite: () -> Unit, onPlay: () -> Unit) {
    Surface(
        Modifier.height(158.dp).clip(RoundedCornerShape(20.dp)).clickable(onClick = onPlay),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Box {
            Column(
                Modifier.fillMaxSize().padding(horizontal = 10.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                RemoteLogo(channel.logo, channel.name, Modifier.size(54.dp), false)
                Spacer(Modifier.height(10.dp))
                Text(
                    channel.name,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // For example, group "Film" and country "NL" give "Film · NL", while a blank group
                // with no country gives null and the line is left out.
                channel.subtitle()?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The star handles its own taps, so toggling a favorite does not also start playback.
            IconButton(onClick = onToggleFavorite, modifier = Modifier.align(Alignment.TopEnd).size(36.dp)) {
                ChannelTileFavoriteIcon(isFavorite)
            }
        }
    }
}

/**
 * The list-mode counterpart of ChannelTile. The trailing play icon is not a button, so a tap on it
 * reaches the row's click and starts playback.
 */
@Composable
internal fun ChannelRow(channel: Channel, isFavorite: Boolean, onToggleFavorite: () -> Unit, onPlay: () -> Unit) {
    Surface(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).clickable(onClick = onPlay),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            RemoteLogo(channel.logo, channel.name, Modifier.size(44.dp), false)
            Spacer(Modifier.width(14.dp))
            // The weighted column takes the width left between the logo and the buttons, so long
            // names are cut with an ellipsis.
            Column(Modifier.weight(1f)) {
                Text(
                    channel.name,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                channel.subtitle()?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // A separate button, so toggling a favorite in the list does not start playback.
            IconButton(onClick = onToggleFavorite) { ChannelRowFavoriteIcon(isFavorite) }
            Icon(Icons.Rounded.PlayArrow, "Oynat", tint = accent)
        }
    }
}
