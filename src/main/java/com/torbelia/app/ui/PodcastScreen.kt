package com.torbelia.app.ui

import android.net.Uri
import androidx.activity.compose.BackHandler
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
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.Pause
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.ExoPlayer
import com.torbelia.app.data.Channel
import com.torbelia.app.data.ChannelPrefs
import com.torbelia.app.data.FavoriteStore
import com.torbelia.app.data.PodcastApi
import com.torbelia.app.data.PodcastEpisode
import com.torbelia.app.data.PodcastShow
import com.torbelia.app.ui.theme.accent
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/** The group under which a show is stored as a favorite, and the one an episode without a show gets. */
private const val PODCAST_GROUP = "Podcast"

/** The show search: nothing typed yet, running, its shows, or the error text. */
private sealed interface ShowSearchState {
    data object Idle : ShowSearchState
    data object Loading : ShowSearchState
    data class Ready(val shows: List<PodcastShow>) : ShowSearchState
    data class Failed(val message: String) : ShowSearchState
}

@Composable
fun PodcastScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val api = remember { PodcastApi() }
    val prefs = remember { ChannelPrefs(ctx) }
    val favoriteStore = remember { FavoriteStore(ctx) }
    // The pieces in this package (ShowSelectReset, EpisodePlay, the toggles) write to these holders
    // directly, so they are kept as MutableState objects rather than delegated properties.
    val selectedShow = remember { mutableStateOf<PodcastShow?>(null) }
    val episodes = remember { mutableStateOf<List<PodcastEpisode>>(emptyList()) }
    val episodeQuery = remember { mutableStateOf("") }
    val filter = remember { mutableStateOf(PodcastFilter.ALL) }
    val favoriteUrls = remember { mutableStateOf(favoriteStore.urls()) }
    val usage = remember { mutableStateOf(prefs.usage()) }
    val currentEpisode = remember { mutableStateOf<PodcastEpisode?>(null) }
    val isPlaying = remember { mutableStateOf(false) }
    var showQuery by remember { mutableStateOf("") }
    var search by remember { mutableStateOf<ShowSearchState>(ShowSearchState.Idle) }
    var searchRetries by remember { mutableStateOf(0) }
    var loadedShow by remember { mutableStateOf<PodcastShow?>(null) }
    var episodesError by remember { mutableStateOf<String?>(null) }
    var episodeRetries by remember { mutableStateOf(0) }
    var viewMode by remember { mutableStateOf(prefs.viewMode()) }
    val player = remember { ExoPlayer.Builder(ctx).build() }

    // The listener mirrors the player's playing flag. When the screen leaves, the listener is
    // removed and the player released, so no episode keeps playing behind the launcher.
    DisposableEffect(player) {
        val listener = PodcastScreenPlayerListener(isPlaying)
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }
    // Typing restarts this effect, so the search runs once the text has been still for a moment.
    // A blank field goes back to the prompt without a request.
    LaunchedEffect(showQuery, searchRetries) {
        if (showQuery.isBlank()) { search = ShowSearchState.Idle; return@LaunchedEffect }
        delay(400)
        search = ShowSearchState.Loading
        val result = runCatching { api.search(showQuery.trim()) }
        // A search overtaken by newer text (or by leaving) ends here instead of writing its
        // outcome, or its cancellation would show as an error.
        ensureActive()
        search = result.fold(
            onSuccess = { ShowSearchState.Ready(it) },
            onFailure = { ShowSearchState.Failed(it.message ?: "Podcast araması yapılamadı") }
        )
    }
    // ShowSelectReset has already emptied `episodes`, so a new show never shows the last one's.
    // `loadedShow` is set only when a load ends, so the list counts as loading until then.
    LaunchedEffect(selectedShow.value, episodeRetries) {
        val show = selectedShow.value ?: return@LaunchedEffect
        val result = runCatching { api.episodes(show.feedUrl) }
        ensureActive()
        episodes.value = result.getOrDefault(emptyList())
        episodesError = result.exceptionOrNull()?.let { it.message ?: "Bölümler yüklenemedi" }
        loadedShow = show
    }
    fun closeShow() {
        selectedShow.value = null
        loadedShow = null
        filter.value = PodcastFilter.ALL
    }
    // The system back leaves the episode list for the shows before it leaves the screen.
    BackHandler(enabled = selectedShow.value != null) { closeShow() }

    val show = selectedShow.value
    val episodesLoading = show != null && loadedShow != show
    val favorites = favoriteUrls.value
    // Favorite shows are read back from the store: a show is saved under PODCAST_GROUP with its
    // collection id, while an episode's id is its own audio URL, which tells the two apart.
    val favoriteShows = remember(favorites) {
        favoriteStore.all().filter { it.group == PODCAST_GROUP && it.id != it.url }
            .map { PodcastShow(it.id, it.name, null, it.logo, it.url) }
    }
    val favoriteEpisodes = remember(episodes.value, favorites) { episodes.value.filter { it.audioUrl in favorites } }
    // Only episodes with a recorded count, most played first; equal counts keep the feed order.
    val frequentEpisodes = remember(episodes.value, usage.value) {
        episodes.value.filter { usage.value[it.audioUrl] != null }.sortedByDescending { usage.value[it.audioUrl] ?: 0 }
    }
    val shownEpisodes = when (filter.value) {
        PodcastFilter.FAVORITES -> favoriteEpisodes
        PodcastFilter.FREQUENT -> frequentEpisodes
        PodcastFilter.ALL -> episodes.value
    }.let { list -> if (episodeQuery.value.isBlank()) list else list.filter { it.title.contains(episodeQuery.value, true) } }
    // The show level has no frequent list: play counts are kept per episode.
    val shownShows = if (filter.value == PodcastFilter.FAVORITES) favoriteShows else (search as? ShowSearchState.Ready)?.shows.orEmpty()
    // The show an episode was started from, taken when the playing episode changes, so the bar
    // keeps its artwork after going back to the shows.
    val playingShow = remember(currentEpisode.value) { selectedShow.value }
    val onFilter = remember { { f: PodcastFilter -> filter.value = f } }
    val bottomPadding = if (currentEpisode.value != null) 116.dp else 24.dp

    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0B1219), Color(0xFF07090C))))) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            ScreenHeader(
                show?.title ?: "Podcast",
                when {
                    show != null && episodesLoading -> "Yükleniyor..."
                    show != null && episodesError != null -> "Yüklenemedi"
                    show != null -> "${episodes.value.size} bölüm"
                    else -> when (val s = search) {
                        is ShowSearchState.Ready -> "${s.shows.size} podcast"
                        is ShowSearchState.Failed -> "Aranamadı"
                        ShowSearchState.Loading -> "Aranıyor..."
                        ShowSearchState.Idle -> "Yayın ara, bölüm dinle"
                    }
                },
                onBack = { if (show != null) closeShow() else onBack() }
            ) {
                // Only "grid" means grid, as on the radio screen; the choice is shared with it.
                IconButton(onClick = { viewMode = if (viewMode == "grid") "list" else "grid"; prefs.setViewMode(viewMode) }) {
                    Icon(
                        if (viewMode == "grid") Icons.AutoMirrored.Rounded.ViewList else Icons.Rounded.GridView,
                        "Görünüm",
                        tint = MaterialTheme.colorScheme.onBackground
                    )
                }
            }

            OutlinedTextField(
                value = if (show != null) episodeQuery.value else showQuery,
                onValueChange = { if (show != null) episodeQuery.value = it else showQuery = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                placeholder = {
                    Text(if (show != null) "Bölüm ara" else "Podcast ara", style = MaterialTheme.typography.bodyLarge)
                },
                leadingIcon = { MagnifierIcon() },
                singleLine = true, shape = RoundedCornerShape(16.dp)
            )
            Spacer(Modifier.height(10.dp))
            // The chips are invoked inside the item lambdas rather than passed as the content: the
            // Compose compiler gives a class implementing a composable function type no generic
            // invoke bridge, so calling one through the function interface throws
            // AbstractMethodError, while a direct call reaches its own invoke.
            LazyRow(contentPadding = PaddingValues(horizontal = 24.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                item { FilterRowAllChip(filter.value, onFilter)(this) }
                if (show != null) {
                    item { FilterRowFavoritesChip(favoriteEpisodes.size, filter.value, onFilter)(this) }
                    item { FilterRowFrequentChip(frequentEpisodes.size, filter.value, onFilter)(this) }
                } else {
                    item { FilterRowFavoritesChip(favoriteShows.size, filter.value, onFilter)(this) }
                }
            }
            Spacer(Modifier.height(12.dp))

            if (show == null) {
                val s = search
                when {
                    filter.value == PodcastFilter.FAVORITES && shownShows.isEmpty() -> CenterMessage("Henüz favori podcast yok")
                    filter.value == PodcastFilter.FAVORITES -> Unit
                    s == ShowSearchState.Idle -> CenterMessage("Dinlemek istediğiniz podcast'i arayın")
                    s == ShowSearchState.Loading -> CenterSpinner()
                    s is ShowSearchState.Failed -> CenterMessage(s.message) { searchRetries++ }
                    shownShows.isEmpty() -> CenterMessage("Sonuç bulunamadı")
                }
                if (shownShows.isNotEmpty() && (filter.value == PodcastFilter.FAVORITES || s is ShowSearchState.Ready)) {
                    ItemList(viewMode, shownShows, bottomPadding) { item, grid ->
                        ShowItem(
                            item, grid,
                            onOpen = ShowSelectReset(item, episodes, episodeQuery, filter, selectedShow),
                            onToggleFavorite = ShowFavoriteToggle(favoriteStore, item, favoriteUrls),
                            isFavorite = item.feedUrl in favorites
                        )
                    }
                }
            } else when {
                episodesLoading -> CenterSpinner()
                episodesError != null -> CenterMessage(episodesError.orEmpty()) { loadedShow = null; episodeRetries++ }
                shownEpisodes.isEmpty() -> CenterMessage(
                    when {
                        episodeQuery.value.isNotBlank() -> "Aramanızla eşleşen bölüm yok"
                        filter.value == PodcastFilter.FAVORITES -> "Henüz favori bölüm yok"
                        filter.value == PodcastFilter.FREQUENT -> "Henüz dinleme geçmişi yok"
                        else -> "Bu yayında bölüm bulunamadı"
                    }
                )
                else -> ItemList(viewMode, shownEpisodes, bottomPadding) { episode, grid ->
                    EpisodeItem(
                        episode, grid,
                        isCurrent = currentEpisode.value?.audioUrl == episode.audioUrl,
                        onPlay = EpisodePlay(episode, player, prefs, currentEpisode, selectedShow, usage),
                        onToggleFavorite = EpisodeFavoriteToggle(favoriteStore, episode, selectedShow, favoriteUrls),
                        isFavorite = episode.audioUrl in favorites
                    )
                }
            }
        }

        // Copying the state into a local val lets the null check smart-cast it for the bar.
        val playing = currentEpisode.value
        if (playing != null) {
            Surface(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(16.dp),
                shape = RoundedCornerShape(20.dp), color = Color(0xFF101922)
            ) {
                Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    RemoteLogo(playingShow?.artwork, playingShow?.title ?: playing.title, Modifier.size(44.dp), true)
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            playing.title,
                            style = MaterialTheme.typography.titleMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        playingShow?.let {
                            Text(
                                it.title,
                                style = MaterialTheme.typography.bodyMedium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    Box(
                        Modifier.size(48.dp).clip(RoundedCornerShape(50)).background(accent)
                            .clickable { if (isPlaying.value) player.pause() else player.play() },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            if (isPlaying.value) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                            if (isPlaying.value) "Duraklat" else "Oynat",
                            tint = Color(0xFF001B3F)
                        )
                    }
                }
            }
        }
    }
}

/** A grid of tiles or a list of rows, after the view mode, for shows and episodes alike. */
@Composable
private fun <T> ItemList(viewMode: String, list: List<T>, bottomPadding: Dp, content: @Composable (T, Boolean) -> Unit) {
    val padding = PaddingValues(start = 24.dp, top = 2.dp, end = 24.dp, bottom = bottomPadding)
    // No item keys: a feed may list the same enclosure twice, and a duplicate key throws.
    if (viewMode == "grid") {
        LazyVerticalGrid(
            columns = GridCells.Adaptive(164.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = padding,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) { items(list) { content(it, true) } }
    } else {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = padding, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(list) { content(it, false) }
        }
    }
}

@Composable
private fun ShowItem(show: PodcastShow, grid: Boolean, onOpen: () -> Unit, onToggleFavorite: () -> Unit, isFavorite: Boolean) {
    ItemSurface(grid, isCurrent = false, onClick = onOpen, icon = { RemoteLogo(show.artwork, show.title, it, true) },
        title = show.title, subtitle = show.author, onToggleFavorite = onToggleFavorite, isFavorite = isFavorite)
}

@Composable
private fun EpisodeItem(
    episode: PodcastEpisode,
    grid: Boolean,
    isCurrent: Boolean,
    onPlay: () -> Unit,
    onToggleFavorite: () -> Unit,
    isFavorite: Boolean
) {
    ItemSurface(grid, isCurrent, onClick = onPlay, icon = {
        Box(it.clip(RoundedCornerShape(12.dp)).background(Color(0xFF10243A)), contentAlignment = Alignment.Center) {
            Icon(Icons.Rounded.PlayArrow, "Çal", tint = accent)
        }
    }, title = episode.title, subtitle = episode.publishedAt, onToggleFavorite = onToggleFavorite, isFavorite = isFavorite)
}

/**
 * One show or episode: a tile in the grid, a row in the list. The star button handles its own
 * taps, so starring does not also open or play the item.
 */
@Composable
private fun ItemSurface(
    grid: Boolean,
    isCurrent: Boolean,
    onClick: () -> Unit,
    icon: @Composable (Modifier) -> Unit,
    title: String,
    subtitle: String?,
    onToggleFavorite: () -> Unit,
    isFavorite: Boolean
) {
    val shape = RoundedCornerShape(if (grid) 20.dp else 18.dp)
    val color = if (isCurrent) Color(0xFF112B44) else MaterialTheme.colorScheme.surfaceVariant
    if (grid) {
        Surface(Modifier.height(172.dp).clip(shape).clickable(onClick = onClick), shape = shape, color = color) {
            Box {
                Column(
                    Modifier.fillMaxSize().padding(horizontal = 10.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    icon(Modifier.size(64.dp))
                    Spacer(Modifier.height(10.dp))
                    Text(title, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    subtitle?.let {
                        Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                IconButton(onClick = onToggleFavorite, modifier = Modifier.align(Alignment.TopEnd).size(36.dp)) {
                    EpisodeTileFavoriteIcon(isFavorite)()
                }
            }
        }
    } else {
        Surface(Modifier.fillMaxWidth().clip(shape).clickable(onClick = onClick), shape = shape, color = color) {
            Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                icon(Modifier.size(44.dp))
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    subtitle?.let {
                        Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                IconButton(onClick = onToggleFavorite) { EpisodeRowFavoriteIcon(isFavorite)() }
            }
        }
    }
}

@Composable
private fun CenterSpinner() {
    Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = accent) }
}

/** A centred message; with [onRetry], an error message with a "Tekrar dene" button under it. */
@Composable
private fun CenterMessage(text: String, onRetry: (() -> Unit)? = null) {
    Box(Modifier.fillMaxSize(), Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 32.dp))
            if (onRetry != null) TextButton(onClick = onRetry) { Text("Tekrar dene") }
        }
    }
}

/** The podcast filter chip: the radio chip under the name its chip files call. */
@Composable
internal fun PodcastChip(label: String, selected: Boolean, onClick: () -> Unit) = RadioChip(label, selected, onClick)

/**
 * Plays [episode]: `currentEpisode` is set first so the now-playing bar appears at once, the
 * player (when there is one) gets the episode with the selected show as its artist and artwork,
 * and the play is counted by audio URL, then read back so the frequent chip updates.
 */
internal fun play(
    player: ExoPlayer?,
    prefs: ChannelPrefs,
    currentEpisode: MutableState<PodcastEpisode?>,
    selectedShow: MutableState<PodcastShow?>,
    usage: MutableState<Map<String, Int>>,
    episode: PodcastEpisode,
) {
    val channel = episode.toChannel(selectedShow.value)
    currentEpisode.value = episode
    player?.run {
        val metadata = MediaMetadata.Builder().setTitle(channel.name).setArtist(selectedShow.value?.title)
            .setArtworkUri(channel.logo?.let(Uri::parse)).build()
        setMediaItem(MediaItem.Builder().setUri(channel.url).setMediaMetadata(metadata).build())
        prepare(); playWhenReady = true
    }
    prefs.recordUsage(channel.url)
    usage.value = prefs.usage()
}

/**
 * An episode is stored by its audio URL, which is also its id, under its show's title and with
 * the show's artwork; without a show it falls under "Podcast".
 */
internal fun PodcastEpisode.toChannel(show: PodcastShow?): Channel =
    Channel(audioUrl, title, audioUrl, show?.artwork, show?.title ?: PODCAST_GROUP)

/** A show is stored by its feed URL, with its collection id as id, under "Podcast". */
internal fun PodcastShow.toChannel(): Channel = Channel(id, title, feedUrl, artwork, PODCAST_GROUP)
