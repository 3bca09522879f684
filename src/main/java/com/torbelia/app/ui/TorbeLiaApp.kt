/*
 * Root composable of the launcher: it asks once for a persistent device role, then shows screens
 * from a single `screen` state that every callback below rewrites. On a driver device it watches
 * speed and location permission to compute `videoLocked`, which blocks video apps at launch and is
 * passed to the launcher and player screens. The back handler maps each screen to its parent.
 * Store and repository instances are remembered so recompositions reuse them.
 */
package com.torbelia.app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.torbelia.app.data.AppEntry
import com.torbelia.app.data.FavoriteStore
import com.torbelia.app.data.InstalledApps
import com.torbelia.app.data.LastPlayedStore
import com.torbelia.app.data.LauncherStore
import com.torbelia.app.data.PlaylistRepository
import com.torbelia.app.data.Source
import com.torbelia.app.data.SourceStore
import com.torbelia.app.data.SpeedMonitor

/**
 * Strict comparison below: 8.0 km/h stays unlocked, 8.1 km/h locks video.
 */
private const val DRIVING_LOCK_KMH = 8f
/**
 * Lowercase substrings matched anywhere in package name plus label; broad hints such as "player"
 * also catch non-video apps whose name contains them.
 */
private val videoHints = listOf(
    "youtube", "netflix", "iptv", "disney", "prime video", "hulu", "plex", "video", "player",
    "mubi", "blutv", "exxen", "tabii"
)
/**
 * Fixed sources tag Player screens: DemoSource opens its channel list, while LocalSource and
 * FavoriteSource are passed with local or favorite playback and reach `repository.nowPlaying`.
 */
private val DemoSource = Source("demo", "Demo Yayınlar", "demo://samples")
private val LocalSource = Source("local", "USB / Yerel medya", "local")
private val FavoriteSource = Source("favorites", "Favoriler", "")

@Composable
fun TorbeLiaApp() {
    val context = LocalContext.current
    val sourceStore = remember { SourceStore(context) }
    val launcherStore = remember { LauncherStore(context) }
    val favoriteStore = remember { FavoriteStore(context) }
    val repository = remember { PlaylistRepository(context) }
    // Loaded once per composition; later changes reload from `sourceStore` explicitly after each
    // add or remove so state matches storage.
    var sources by remember { mutableStateOf(sourceStore.loadSources()) }
    var installedApps by remember { mutableStateOf(InstalledApps.list(context)) }
    // Stored favourites become a Set for the membership test in `favoriteApps`.
    var favoritePackages by remember { mutableStateOf(launcherStore.favorites().toSet()) }
    var screen by remember { mutableStateOf<Screen>(Screen.Home) }
    // Cihaz rolü: null ise kalıcı seçim gerekli. "driver" / "passenger".
    var deviceRole by remember { mutableStateOf(launcherStore.deviceRole()) }

    // Hız izleme (yalnız sürücü cihazda). İzin yoksa kilit güvenli taraf açık:
    // hız bilgisi yoksa video kapalı kalır.
    var speedKmh by remember { mutableStateOf(0f) }
    // True when location permission is denied or the monitor fails to start; it is treated like
    // moving, so video stays locked without speed data.
    var speedUnknown by remember { mutableStateOf(false) }
    val isDriver = deviceRole == LauncherStore.ROLE_DRIVER
    // Passenger devices are never locked; a driver at 0 km/h with known speed is unlocked.
    val videoLocked = isDriver && (speedUnknown || speedKmh > DRIVING_LOCK_KMH)

    // The grant result flips `speedUnknown`, which re-keys the DisposableEffect so a monitor is
    // built or torn down.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        speedUnknown = !granted
    }
    // Rol veya izin durumu değişince hız izleyici yeniden kurulur.
    DisposableEffect(deviceRole, speedUnknown) {
        // No monitor for passengers or while speed is unknown; the previous one is stopped through
        // onDispose whenever a key changes.
        val monitor = if (isDriver && !speedUnknown) SpeedMonitor(context) else null
        // If start fails, marking speed unknown re-runs the effect with no monitor, keeping the
        // lock on.
        if (monitor != null && !monitor.start { speedKmh = it }) speedUnknown = true
        onDispose { monitor?.stop() }
    }
    // On switching to driver, speed counts as unknown until permission is confirmed, so video is
    // locked while the permission dialog is open.
    LaunchedEffect(deviceRole) {
        if (isDriver) {
            val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
            if (granted) speedUnknown = false else {
                speedUnknown = true
                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    // İlk açılışta rol seçimini sor (kalıcı saklanır).
    if (deviceRole == null) {
        // The early return below keeps every other screen out until a role is picked; the chosen
        // role is saved before state updates.
        RoleSelectScreen { role ->
            launcherStore.setDeviceRole(role)
            deviceRole = role
        }
        return
    }

    // Recomputed only when the installed list or the selected packages change.
    val favoriteApps = remember(installedApps, favoritePackages) {
        installedApps.filter { it.packageName in favoritePackages }
    }
    // Keyed on `screen` so favourites and last played are re-read from storage after navigating,
    // picking up edits made on other screens.
    val favoriteChannels = remember(screen) { favoriteStore.all() }
    val lastPlayed = remember(screen) { LastPlayedStore(context).get() }

    // Disabled on Home so the system handles back there; Player returns Home or to its source's
    // channel list depending on `fromFavorites`.
    BackHandler(enabled = screen != Screen.Home) {
        screen = when (val current = screen) {
            is Screen.Channels -> Screen.MediaHome
            is Screen.Player -> if (current.fromFavorites) Screen.Home else Screen.Channels(current.source)
            Screen.AddSource -> Screen.MediaHome
            Screen.AppPicker -> Screen.Home
            Screen.Help -> Screen.Home
            Screen.MediaHome -> Screen.Home
            Screen.Radio -> Screen.Home
            Screen.Podcast -> Screen.Home
            Screen.Browser -> Screen.Home
            Screen.Split -> Screen.Home
            Screen.Local -> Screen.Home
            Screen.Favorites -> Screen.Home
            Screen.Home -> Screen.Home
        }
    }

    when (val current = screen) {
        // Delegated state can't be smart-cast, so `deviceRole` gets a passenger fallback though
        // the early return guarantees it is set; `onSwitchRole` only clears the in-memory role,
        // and the stored one is overwritten on the next pick.
        Screen.Home -> LauncherScreen(
            favoriteApps = favoriteApps,
            favoriteChannels = favoriteChannels,
            lastPlayed = lastPlayed,
            videoLocked = videoLocked,
            deviceRole = deviceRole ?: LauncherStore.ROLE_PASSENGER,
            onSwitchRole = { deviceRole = null },
            onEditApps = {
                installedApps = InstalledApps.list(context)
                screen = Screen.AppPicker
            },
            onHelp = { screen = Screen.Help },
            onMedia = { screen = Screen.MediaHome },
            onRadio = { screen = Screen.Radio },
            onPodcast = { screen = Screen.Podcast },
            onBrowser = { screen = Screen.Browser },
            onYoutube = {
                val launched = InstalledApps.launch(context, "com.google.android.youtube")
                if (!launched) screen = Screen.Browser
            },
            onSplit = { screen = Screen.Split },
            onLocalMedia = { screen = Screen.Local },
            onFavorites = { screen = Screen.Favorites },
            onResume = {
                lastPlayed?.let {
                    // Resume plays a one-item list; `fromFavorites` makes back return Home.
                    screen = Screen.Player(listOf(it.channel), 0, FavoriteSource, fromFavorites = true)
                }
            },
            onPlayFavorite = { channel ->
                val index = favoriteChannels.indexOfFirst { it.url == channel.url }.coerceAtLeast(0)
                screen = Screen.Player(favoriteChannels, index, FavoriteSource, fromFavorites = true)
            },
            onLaunch = { app ->
                if (videoLocked && isVideoApp(app)) {
                    // The lock is checked only when launching; an app already open is not
                    // affected.
                    Toast.makeText(context, "Sürüş sırasında video uygulamaları kilitli", Toast.LENGTH_SHORT).show()
                } else {
                    // A false result from launch shows the app's label in a failure toast.
                    val started = InstalledApps.launch(context, app.packageName)
                    if (!started) Toast.makeText(context, "${app.label} açılamadı", Toast.LENGTH_SHORT).show()
                }
            }
        )

        Screen.Radio -> RadioScreen(onBack = { screen = Screen.Home })

        Screen.Podcast -> PodcastScreen(onBack = { screen = Screen.Home })

        Screen.Browser -> BrowserScreen(onBack = { screen = Screen.Home })

        // If the channel's url is not in the list, indexOfFirst gives -1, coerced to 0, so
        // playback starts at the first item.
        Screen.Favorites -> FavoritesScreen(
            onBack = { screen = Screen.Home },
            onPlay = { channel, list ->
                val index = list.indexOfFirst { it.url == channel.url }.coerceAtLeast(0)
                screen = Screen.Player(list, index, FavoriteSource, fromFavorites = true)
            }
        )

        // Local playback also sets `fromFavorites` so back goes Home rather than to a channel list
        // for LocalSource.
        Screen.Local -> LocalMediaScreen(
            onBack = { screen = Screen.Home },
            onPlay = { list, index ->
                screen = Screen.Player(list, index, LocalSource, fromFavorites = true)
            }
        )

        Screen.Split -> SplitScreen(
            onBack = { screen = Screen.Home },
            onOpenMedia = { screen = Screen.MediaHome }
        )

        Screen.Help -> HelpScreen(
            onBack = { screen = Screen.Home }
        )

        // `installedApps` was refreshed by `onEditApps` just before this screen opens; Done saves
        // the selection to state and store together.
        Screen.AppPicker -> AppPickerScreen(
            installedApps = installedApps,
            selectedPackages = favoritePackages,
            onBack = { screen = Screen.Home },
            onDone = { selection ->
                favoritePackages = selection
                launcherStore.setFavorites(selection)
                screen = Screen.Home
            }
        )

        // The two iptv-org shortcuts reuse a saved source with the same url, or else add a new one
        // with a fixed id and open its channels.
        Screen.MediaHome -> HomeScreen(
            sources = sources,
            onBack = { screen = Screen.Home },
            onAddSource = { screen = Screen.AddSource },
            onOpenSource = { screen = Screen.Channels(it) },
            onOpenDemo = { screen = Screen.Channels(DemoSource) },
            onLoadIptvOrgTip = {
                val url = "https://iptv-org.github.io/iptv/index.m3u"
                val source = sources.find { it.url == url } ?: Source(
                    id = "iptv-org",
                    name = "iptv-org",
                    url = url
                ).also {
                    // Reloading after the add keeps `sources` in sync, so the next tap finds the
                    // url and adds nothing.
                    sourceStore.addSource(it)
                    sources = sourceStore.loadSources()
                }
                screen = Screen.Channels(source)
            },
            onLoadIptvOrgTurkey = {
                val url = "https://iptv-org.github.io/iptv/countries/tr.m3u"
                val source = sources.find { it.url == url } ?: Source(
                    id = "iptv-org-tr",
                    name = "Türkiye",
                    url = url
                ).also {
                    sourceStore.addSource(it)
                    sources = sourceStore.loadSources()
                }
                screen = Screen.Channels(source)
            },
            onRemoveSource = {
                sourceStore.removeSource(it.id)
                sources = sourceStore.loadSources()
            }
        )

        // After saving, navigation goes straight to the new source's channel list.
        Screen.AddSource -> AddSourceScreen(
            onBack = { screen = Screen.MediaHome },
            onSave = { source ->
                sourceStore.addSource(source)
                sources = sourceStore.loadSources()
                screen = Screen.Channels(source)
            }
        )

        is Screen.Channels -> ChannelsScreen(
            source = current.source,
            repository = repository,
            onBack = { screen = Screen.MediaHome },
            onPlay = { channel, list ->
                val index = list.indexOfFirst { it.url == channel.url }.coerceAtLeast(0)
                screen = Screen.Player(list, index, current.source)
            }
        )

        is Screen.Player -> PlayerScreen(
            channels = current.channels,
            startIndex = current.startIndex,
            videoLocked = videoLocked,
            nowPlayingFor = { channel -> repository.nowPlaying(current.source, channel) },
            onBack = { screen = if (current.fromFavorites) Screen.Home else Screen.Channels(current.source) }
        )
    }
}

/** Sürüş sırasında kilitlenecek (video içeren) uygulamaları paket/etikete göre yakala. */
private fun isVideoApp(app: AppEntry): Boolean {
    // Joining package and label lets one hint match either; lowercasing matches the lowercase
    // hints, e.g. label "Prime Video" contains "prime video".
    val hay = (app.packageName + " " + app.label).lowercase()
    return videoHints.any { it in hay }
}
