/*
 * Provides the shared screen header, two icons and a remote image view. ScreenHeader puts
 * BackArrow in an IconButton, a weighted title column and the caller's actions in one row.
 * RemoteLogo asks loadBitmap for a bitmap through produceState and shows a lettered box until one
 * arrives. loadBitmap keeps each successful download in logoCache, so a URL shown again after its
 * first success is served from memory without a network call.
 */
package com.torbelia.app.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun BackArrow() {
    // The screen tests tap back by looking up this "Geri" content description.
    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Geri", tint = MaterialTheme.colorScheme.onBackground)
}

/** Ekranın üst satırı: geri oku, tek satırlık başlık, alt başlık ve sağda [actions]. */
@Composable
fun ScreenHeader(title: String, subtitle: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) { BackArrow() }
        Spacer(Modifier.width(6.dp))
        // Weight 1 gives the text column whatever width the arrow and actions leave, so the
        // actions stay at the right edge and a long title is cut with an ellipsis instead of
        // pushing them off.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.onBackground,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        actions()
    }
}

@Composable
fun MagnifierIcon() {
    Icon(Icons.Rounded.Search, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * [url]'deki görseli arka planda indirip gösterir. Adres yoksa ya da indirilemezse, AppIcon gibi
 * adın ilk harfi bir kutuda gösterilir. [crop] ise görsel kutuyu doldurur (kapak resmi), değilse
 * sığdırılır (logo).
 */
@Composable
fun RemoteLogo(url: String?, name: String, modifier: Modifier, crop: Boolean) {
    // Keyed on url, so a new address restarts the load and a null address sets null without any
    // request. The starting value of null makes the lettered box show while the download runs.
    val bitmap by produceState<ImageBitmap?>(null, url) {
        value = url?.let { loadBitmap(it) }
    }
    val image = bitmap
    if (image != null) {
        Image(
            image, name, modifier.clip(RoundedCornerShape(12.dp)),
            contentScale = if (crop) ContentScale.Crop else ContentScale.Fit,
        )
    } else {
        Box(modifier.clip(RoundedCornerShape(12.dp)).background(Color(0xFF10243A)), contentAlignment = Alignment.Center) {
            // An empty name gives an empty box. Locale.ROOT upper-cases a leading "i" to "I", not
            // to the Turkish dotted capital.
            Text(name.take(1).uppercase(Locale.ROOT), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleLarge)
        }
    }
}

// Read on the main thread and written from IO threads, so a concurrent map.
private val logoCache = ConcurrentHashMap<String, ImageBitmap>()

/**
 * A cache hit returns at once on the caller's thread, and a miss downloads and decodes on the IO
 * dispatcher. Every failure becomes null and is not cached, so the next call tries again: a
 * malformed URL, a scheme whose connection is not an HttpURLConnection, a timeout, an HTTP error
 * status or undecodable bytes.
 */
private suspend fun loadBitmap(url: String): ImageBitmap? = logoCache[url] ?: withContext(Dispatchers.IO) {
    runCatching {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            // Timeouts are in milliseconds: 8 s to connect and 10 s between reads.
            // HttpURLConnection does not follow a redirect that switches between http and https.
            connectTimeout = 8_000; readTimeout = 10_000; instanceFollowRedirects = true
        }
        try {
            conn.inputStream.use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
        } finally {
            // Runs in finally, so the connection is disconnected whether decoding succeeds or
            // throws.
            conn.disconnect()
        }
    }.getOrNull()?.also { logoCache[url] = it }
}
