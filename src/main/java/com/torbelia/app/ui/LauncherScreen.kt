/*
 * Builds the launcher home from data the caller passes in, plus two settings it owns: whether the
 * greeting shows, and whether favorite apps sit in the scrolling page or in a bottom dock. Those
 * two settings are read from LauncherStore once into local state and written back on every switch
 * change, so the page redraws at once and the choice persists. Every tile, chip and card only
 * calls a callback. The exception is the YouTube tile, which shows a toast instead while video is
 * locked. The scrolling column takes whatever height the dock leaves, and the dock is drawn only
 * in dock layout.
 */
package com.torbelia.app.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.HelpOutline
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Navigation
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Podcasts
import androidx.compose.material.icons.rounded.Radio
import androidx.compose.material.icons.rounded.SmartDisplay
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Usb
import androidx.compose.material.icons.rounded.VerticalSplit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import com.torbelia.app.data.AppEntry
import com.torbelia.app.data.Channel
import com.torbelia.app.data.LastPlayedStore
import com.torbelia.app.data.LauncherStore
import com.torbelia.app.ui.theme.accent
import java.util.Calendar

/**
 * The launcher home: greeting, role and video lock, resume, the quick tiles, favorite channels and
 * favorite apps (a grid in the page or a dock at the bottom, by LauncherStore.layout()). The
 * greeting and layout switches at the bottom are saved in LauncherStore at once.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LauncherScreen(
    favoriteApps: List<AppEntry>,
    favoriteChannels: List<Channel>,
    lastPlayed: LastPlayedStore.Entry?,
    videoLocked: Boolean,
    deviceRole: String,
    onSwitchRole: () -> Unit,
    onEditApps: () -> Unit,
    onHelp: () -> Unit,
    onMedia: () -> Unit,
    onRadio: () -> Unit,
    onPodcast: () -> Unit,
    onBrowser: () -> Unit,
    onYoutube: () -> Unit,
    onSplit: () -> Unit,
    onLocalMedia: () -> Unit,
    onFavorites: () -> Unit,
    onResume: () -> Unit,
    onPlayFavorite: (Channel) -> Unit,
    onLaunch: (AppEntry) -> Unit,
) {
    val context = LocalContext.current
    // Remembered, so the same store serves both the first reads and the writes from the switches.
    val store = remember { LauncherStore(context) }
    // The store supplies only the starting values. After that these states drive the screen and
    // are not re-read, so a change made elsewhere shows only once the screen re-enters
    // composition.
    var layout by remember { mutableStateOf(store.layout()) }
    var greetingOn by remember { mutableStateOf(store.greetingEnabled()) }
    // Only LAYOUT_DOCK means dock; any other stored value shows the grid.
    val dock = layout == LauncherStore.LAYOUT_DOCK
    // Rebuilt on every recomposition, so the YouTube tile picks up a new videoLocked value
    // straight away. The nine items chunk into three rows of three.
    val quickItems = listOf(
        QuickItem("Medya", Icons.Rounded.LiveTv, onMedia),
        QuickItem("Radyo", Icons.Rounded.Radio, onRadio),
        QuickItem("Podcast", Icons.Rounded.Podcasts, onPodcast),
        QuickItem("Tarayıcı", Icons.Rounded.Language, onBrowser),
        // The YouTube tile is refused like any video app while the video lock holds.
        QuickItem("YouTube", if (videoLocked) Icons.Rounded.Lock else Icons.Rounded.SmartDisplay) {
            // Checked at tap time against the videoLocked value this composition captured.
            if (videoLocked) {
                Toast.makeText(context, "Sürüş sırasında video uygulamaları kilitli", Toast.LENGTH_SHORT).show()
            } else onYoutube()
        },
        QuickItem("Bölünmüş ekran", Icons.Rounded.VerticalSplit, onSplit),
        QuickItem("USB", Icons.Rounded.Usb, onLocalMedia),
        QuickItem("Favoriler", Icons.Rounded.Star, onFavorites),
        QuickItem("Yardım", Icons.AutoMirrored.Rounded.HelpOutline, onHelp),
    )

    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0B1219), Color(0xFF07090C))))) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            // Everything but the dock scrolls, so small screens still reach the lower sections.
            Column(
                Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                if (greetingOn) {
                    Text(greeting(), style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
                }
                RoleRow(deviceRole, videoLocked, onSwitchRole)
                if (lastPlayed != null) ResumeCard(lastPlayed, onResume)
                QuickGrid(quickItems)

                SectionHeader("Favori kanallar")
                if (favoriteChannels.isEmpty()) {
                    Hint("Kanal listesinde yıldıza dokunarak favori ekleyin")
                } else {
                    // The chips sit in a plain scrolling Row rather than a lazy one, so every chip
                    // and its logo is composed even when off screen.
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        favoriteChannels.forEach { channel -> FavoriteChannelChip(channel) { onPlayFavorite(channel) } }
                    }
                }

                // In dock layout this section is dropped and AppDock below shows the same list, so
                // the apps appear in only one place at a time.
                if (!dock) {
                    AppsHeader(onEditApps)
                    if (favoriteApps.isEmpty()) Hint("Henüz favori uygulama yok") else {
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            favoriteApps.forEach { app -> AppTile(app) { onLaunch(app) } }
                        }
                    }
                }

                SectionHeader("Ana ekran ayarları")
                // State is set first so the page updates right away. The store write is what keeps
                // the choice for later visits.
                SettingSwitch("Karşılama mesajı", greetingOn) {
                    greetingOn = it
                    store.setGreetingEnabled(it)
                }
                SettingSwitch("Uygulamalar alt çubukta (dock)", dock) {
                    // Turning the switch off always stores LAYOUT_GRID, so any unrecognized stored
                    // value is replaced by a known one on the first change.
                    layout = if (it) LauncherStore.LAYOUT_DOCK else LauncherStore.LAYOUT_GRID
                    store.setLayout(layout)
                }
            }
            // Placed after the weighted column, so the dock sits below the scrolling area and does
            // not scroll with it.
            if (dock) AppDock(favoriteApps, onEditApps, onLaunch)
        }
    }
}

/** Turkish greeting for the current hour of the day. */
private fun greeting(): String = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
    in 5..11 -> "Günaydın"
    in 12..17 -> "İyi günler"
    in 18..22 -> "İyi akşamlar"
    else -> "İyi geceler"
}

/**
 * Any role string other than ROLE_DRIVER is shown as the passenger screen, with the person icon
 * and accent tint. The red lock badge appears only while video is locked.
 */
@Composable
private fun RoleRow(deviceRole: String, videoLocked: Boolean, onSwitchRole: () -> Unit) {
    val driver = deviceRole == LauncherStore.ROLE_DRIVER
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Icon(
            if (driver) Icons.Rounded.Navigation else Icons.Rounded.Person, null,
            tint = if (driver) Color(0xFF7FB2FF) else accent, modifier = Modifier.size(20.dp),
        )
        Text(
            if (driver) "Sürücü ekranı" else "Yolcu ekranı",
            style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground,
        )
        // Only reports the tap. The label changes once the caller passes a new deviceRole.
        TextButton(onClick = onSwitchRole) { Text("Değiştir") }
        if (videoLocked) {
            Row(
                Modifier.clip(RoundedCornerShape(14.dp)).background(Color(0xFF3A1A1A)).padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Rounded.Lock, null, tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text("Video kilitli", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
            }
        }
    }
}

/**
 * Tapping calls onResume without the entry, so the caller decides what to resume. The second line
 * joins the kind's text and the channel name: a kind printing as Radio with a channel named News
 * gives "Radio · News".
 */
@Composable
private fun ResumeCard(entry: LastPlayedStore.Entry, onResume: () -> Unit) {
    Surface(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).clickable(onClick = onResume),
        shape = RoundedCornerShape(20.dp), color = Color(0xFF112B44),
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The Int form of RoundedCornerShape is a percentage, so 50 percent corners turn the
            // 40dp box into a circle.
            Box(Modifier.size(40.dp).clip(RoundedCornerShape(50)).background(accent), contentAlignment = Alignment.Center) {
                Icon(Icons.Rounded.PlayArrow, null, tint = Color(0xFF001B3F))
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text("Kaldığın yerden devam", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
                Text(
                    "${entry.kind} · ${entry.channel.name}", maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** The quick tiles, three to a row; not lazy, so every tile is composed at once. */
@Composable
private fun QuickGrid(items: List<QuickItem>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // chunked(3) leaves a short last row when the count is not a multiple of three. With
        // weight(1f) those tiles stretch across the full width, e.g. eight items end in a row of
        // two half-width tiles.
        items.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { item -> QuickTile(item, Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun QuickTile(item: QuickItem, modifier: Modifier) {
    // The width comes from the weight the caller passes in. The height is fixed at 76dp, and a
    // label too long for the tile is ellipsized on one line.
    Surface(
        modifier.height(76.dp).clip(RoundedCornerShape(18.dp)).clickable(onClick = item.onClick),
        shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(
            Modifier.padding(6.dp), verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(item.icon, null, tint = accent)
            Spacer(Modifier.height(6.dp))
            Text(
                item.label, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The chip has no width limit and the name has no ellipsis, so a long channel name simply widens
 * the chip inside the scrolling row.
 */
@Composable
private fun FavoriteChannelChip(channel: Channel, onClick: () -> Unit) {
    Row(
        Modifier.clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RemoteLogo(channel.logo, channel.name, Modifier.size(32.dp), false)
        Spacer(Modifier.width(8.dp))
        Text(channel.name, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
    }
}

/**
 * This edit button and the dock's both call onEditApps. Only one is on screen at a time, because
 * this header shows in grid layout only.
 */
@Composable
private fun AppsHeader(onEditApps: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) { SectionHeader("Uygulamalarım") }
        TextButton(onClick = onEditApps) {
            Icon(Icons.Rounded.Edit, null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("Düzenle")
        }
    }
}

/** An app icon over its label; video apps stay shown while locked, and onLaunch refuses them. */
@Composable
private fun AppTile(app: AppEntry, onClick: () -> Unit) {
    // The fixed 96dp width gives FlowRow equal cells, and it starts a new line when the next tile
    // would not fit.
    Column(
        Modifier.width(96.dp).clip(RoundedCornerShape(16.dp)).clickable(onClick = onClick).padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppIcon(app.packageName, app.label, Modifier.size(52.dp))
        Spacer(Modifier.height(6.dp))
        Text(
            app.label, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center,
        )
    }
}

/** The dock layout: favorite apps in a bar fixed at the bottom, with the edit button at its end. */
@Composable
private fun AppDock(apps: List<AppEntry>, onEditApps: () -> Unit, onLaunch: (AppEntry) -> Unit) {
    // The 12dp padding is applied outside the Surface, so the bar is inset from the screen edges
    // with the page background showing around it.
    Surface(Modifier.fillMaxWidth().padding(12.dp), shape = RoundedCornerShape(24.dp), color = Color(0xFF101922)) {
        Row(Modifier.padding(PaddingValues(horizontal = 8.dp, vertical = 6.dp)), verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f).horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                // The hint and the tiles share the scrolling row. An empty list shows just the
                // hint beside the edit button.
                if (apps.isEmpty()) Hint("Henüz favori uygulama yok")
                apps.forEach { app -> AppTile(app) { onLaunch(app) } }
            }
            TextButton(onClick = onEditApps) { Text("Düzenle") }
        }
    }
}

@Composable
private fun SettingSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is clickable and flips the current value, so tapping the label works like
    // tapping the switch. Both paths call the same onChange.
    Row(Modifier.fillMaxWidth().clickable { onChange(!checked) }, verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onBackground)
        Switch(
            checked = checked, onCheckedChange = onChange,
            colors = SwitchDefaults.colors(checkedTrackColor = accent, checkedThumbColor = Color(0xFF001B3F)),
        )
    }
}

@Composable
private fun SectionHeader(text: String) {
    // Accent-colored and larger than the media home's section titles.
    Text(text, style = MaterialTheme.typography.titleLarge, color = accent)
}

@Composable
private fun Hint(text: String) {
    // Muted text for the empty states, both in the page and in the dock.
    Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
