/*
 * Plays a list of TV channels full screen, one at a time, on an ExoPlayer that this composable
 * builds and releases itself. The channel index drives everything else: the next and previous
 * buttons and the media keys from MediaKeyRouter move it. The effect keyed on the index loads the
 * url, saves the channel as last played, counts its use and fetches the now-playing text. The
 * onRear flag is shared by that effect, the display listener, the keys and the buttons, and the
 * local player is kept paused while it is true. An empty list gets a message screen with a back
 * button instead.
 */
package com.torbelia.app.ui

import android.content.Context
import android.content.ContextWrapper
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cast
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.torbelia.app.data.Channel
import com.torbelia.app.data.ChannelPrefs
import com.torbelia.app.data.LastPlayedStore
import com.torbelia.app.ui.theme.accent
import kotlinx.coroutines.CancellationException

/**
 * Plays [channels] from [startIndex]; next and previous wrap around the list. While [videoLocked]
 * the picture is hidden and the sound goes on.
 */
@Composable
fun PlayerScreen(
    channels: List<Channel>,
    startIndex: Int,
    videoLocked: Boolean,
    nowPlayingFor: suspend (Channel) -> String?,
    onBack: () -> Unit,
) {
    // This returns before any state or player exists. Without it, channels[index] below would
    // fail, and so would coerceIn, which throws on the empty range 0..-1.
    if (channels.isEmpty()) {
        PlayerMessage("Oynatılacak kanal yok", onBack)
        return
    }
    val ctx = LocalContext.current
    val prefs = remember { ChannelPrefs(ctx) }
    val lastPlayed = remember { LastPlayedStore(ctx) }
    // An out-of-range start is clamped into the list: with 5 channels, 7 becomes 4 and -1 becomes
    // 0. The value is remembered, so a later change to startIndex does not move the current
    // channel.
    var index by remember { mutableStateOf(startIndex.coerceIn(channels.indices)) }
    var nowPlaying by remember { mutableStateOf<String?>(null) }
    var isPlaying by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // False when the player could not take the channel's url at all; the rear display, whose
    // player is built the same way, is then not offered it either.
    var loadable by remember { mutableStateOf(true) }
    // There is one player for the screen's whole life; it is released in the first
    // DisposableEffect below.
    val player = remember { ExoPlayer.Builder(ctx).build() }
    // The value is null when no ComponentActivity is found behind the context; the rear button
    // then never appears.
    val rear = remember { ctx.findActivity()?.let { SecondaryDisplayController(it) } }
    // This is read once here; after that only the display listener below updates it.
    var rearAvailable by remember { mutableStateOf(rear?.secondaryDisplay() != null) }
    // True while the current channel plays on the rear display; this player then stays paused so
    // the sound does not play twice.
    var onRear by remember { mutableStateOf(false) }
    val channel = channels[index]

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) { isPlaying = playing }
            // Every playback error shows the same text, including one raised after prepare
            // succeeded. The load effect clears it on the next channel change.
            override fun onPlayerError(e: PlaybackException) { error = "Yayın açılamadı" }
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            // The listener is removed before release, so no state is written from a released
            // player. AndroidView's onRelease separately detaches the view from it.
            player.release()
        }
    }

    // A rear screen can be plugged in or out while the player is open, so the button follows the
    // display list. Leaving the player closes the presentation too.
    DisposableEffect(rear) {
        val displayManager = ctx.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val listener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) { rearAvailable = rear?.secondaryDisplay() != null }
            override fun onDisplayRemoved(displayId: Int) {
                rearAvailable = rear?.secondaryDisplay() != null
                // The rear screen went away with the channel on it: play it here again.
                if (!rearAvailable && onRear) {
                    onRear = false
                    player.play()
                }
            }
            override fun onDisplayChanged(displayId: Int) {}
        }
        // Callbacks arrive on the main looper, so the Compose state writes inside them happen on
        // the main thread.
        displayManager.registerDisplayListener(listener, Handler(Looper.getMainLooper()))
        onDispose {
            displayManager.unregisterDisplayListener(listener)
            // The presentation is closed here whether or not it was showing; rear being null makes
            // this a no-op.
            rear?.dismiss()
        }
    }

    // Runs for the first channel and again for every next or previous one.
    LaunchedEffect(index) {
        // Both texts are reset first, so the old channel's error or now-playing line never shows
        // under the new name.
        error = null
        nowPlaying = null
        // setMediaItem throws when no media source handles the url's format; the channel then
        // shows an error instead of closing the app, and the previous channel's item is cleared
        // so it does not play on.
        loadable = runCatching { player.setMediaItem(MediaItem.fromUri(channel.url)); player.prepare() }.isSuccess
        if (!loadable) {
            player.clearMediaItems()
            error = "Yayın açılamadı"
        }
        // While the rear display is in use, the new channel goes there as well.
        if (onRear && !(loadable && rear?.show(channel.name, channel.url) == true)) {
            rear?.dismiss()
            onRear = false
        }
        // While the rear display has the channel, the local player is prepared but left paused.
        player.playWhenReady = !onRear
        // These steps run even when the channel could not be loaded.
        lastPlayed.save(channel, "TV")
        prefs.recordUsage(channel.url)
        // If the index changes mid-request, the effect is cancelled and the rethrow lets that
        // cancellation end it. Any other failure just leaves no now-playing line.
        nowPlaying = try {
            nowPlayingFor(channel)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    // Keyed on Unit, the collection starts once and lasts as long as the screen. Index is read
    // from state inside it, so each key acts on the current channel.
    LaunchedEffect(Unit) {
        MediaKeyRouter.events.collect { key ->
            when (key) {
                // mod keeps the index in range both ways: previous from the first is the last.
                KeyEvent.KEYCODE_MEDIA_NEXT -> index = (index + 1).mod(channels.size)
                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> index = (index - 1).mod(channels.size)
                // Pausing is always allowed. Playing is refused while on rear, so the sound does
                // not start here as well.
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> if (player.isPlaying) player.pause() else if (!onRear) player.play()
                KeyEvent.KEYCODE_MEDIA_PLAY -> if (!onRear) player.play()
                KeyEvent.KEYCODE_MEDIA_PAUSE -> player.pause()
            }
        }
    }

    // Children stack in order: the video at the bottom, then the centred notice, then the control
    // bars on top.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { TouchThroughPlayerView(it).apply { useController = false; this.player = player; keepScreenOn = true } },
            modifier = Modifier.fillMaxSize(),
            // An invisible PlayerView drops its surface; the player keeps playing the sound.
            update = { it.visibility = if (videoLocked || onRear) View.INVISIBLE else View.VISIBLE },
            onRelease = { it.player = null }
        )

        // Only one notice is shown, in priority order: the driving lock hides the rear message,
        // which hides any error.
        val notice = when {
            videoLocked -> "Sürüş sırasında video gizlendi"
            onRear -> "Arka ekranda oynatılıyor"
            else -> error
        }
        if (notice != null) {
            Column(Modifier.align(Alignment.Center).padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                if (videoLocked) Icon(Icons.Rounded.Lock, null, tint = accent, modifier = Modifier.size(40.dp))
                Spacer(Modifier.height(10.dp))
                Text(notice, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onBackground, textAlign = TextAlign.Center)
                if (videoLocked) {
                    Text("Ses devam ediyor", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }

        // SpaceBetween pins the title bar to the top and the controls to the bottom, leaving the
        // middle clear for the video and notice.
        Column(Modifier.fillMaxSize().safeDrawingPadding(), verticalArrangement = Arrangement.SpaceBetween) {
            Row(
                Modifier.fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color(0xCC07090C), Color.Transparent)))
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) { BackArrow() }
                Spacer(Modifier.width(6.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        channel.name,
                        style = MaterialTheme.typography.headlineMedium,
                        color = MaterialTheme.colorScheme.onBackground,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    nowPlaying?.let {
                        Text("Şimdi: $it", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
                    }
                }
                // The position is shown 1-based: index 0 in a list of 12 reads "1 / 12".
                Text(
                    "${index + 1} / ${channels.size}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            Row(
                Modifier.fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC07090C))))
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = { index = (index - 1).mod(channels.size) }) {
                    Icon(Icons.Rounded.SkipPrevious, "Önceki kanal", tint = MaterialTheme.colorScheme.onBackground)
                }
                // The button is disabled while on rear, because the local player must stay paused
                // then.
                Box(
                    Modifier.size(56.dp).clip(RoundedCornerShape(50)).background(accent)
                        .clickable(enabled = !onRear) { if (isPlaying) player.pause() else player.play() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                        if (isPlaying) "Duraklat" else "Oynat",
                        tint = Color(0xFF001B3F)
                    )
                }
                IconButton(onClick = { index = (index + 1).mod(channels.size) }) {
                    Icon(Icons.Rounded.SkipNext, "Sonraki kanal", tint = MaterialTheme.colorScheme.onBackground)
                }
                // Checking rear for null also smart-casts it, so the click handler can call it
                // directly.
                if (rearAvailable && rear != null) {
                    Button(
                        onClick = {
                            if (onRear) {
                                rear.dismiss()
                                onRear = false
                                player.play()
                            } else if (loadable && rear.show(channel.name, channel.url)) {
                                onRear = true
                                // The local player is paused so the sound plays only on the rear
                                // screen.
                                player.pause()
                            } else {
                                Toast.makeText(ctx, "Arka ekran açılamadı", Toast.LENGTH_SHORT).show()
                            }
                        },
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color(0xFF001B3F))
                    ) {
                        Icon(Icons.Rounded.Cast, null, Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text(if (onRear) "Bu ekranda oynat" else "Arka ekranda göster")
                    }
                }
            }
        }
    }
}

/**
 * This is the fallback screen when there is nothing to play: centred text on the screen
 * background, with only a back button.
 */
@Composable
private fun PlayerMessage(text: String, onBack: () -> Unit) {
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0B1219), Color(0xFF07090C))))) {
        IconButton(onClick = onBack, modifier = Modifier.safeDrawingPadding().padding(20.dp)) { BackArrow() }
        Text(
            text,
            Modifier.align(Alignment.Center),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** The activity behind a Compose context, which may be wrapped. */
private fun Context.findActivity(): ComponentActivity? =
    generateSequence(this) { (it as? ContextWrapper)?.baseContext }.firstNotNullOfOrNull { it as? ComponentActivity }
