/*
 * Shows an address bar, a row of saved shortcuts and one WebView filling the rest of the screen,
 * all driven by state held in the composable. Typing an address or tapping a shortcut goes through
 * open, which updates the state and loads the page. The WebView's client writes the real URL and
 * title back into the same state as pages load. Shortcuts are read from ShortcutStore again after
 * each add or remove, so the row matches the store after every change.
 */
package com.torbelia.app.ui

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BookmarkAdd
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.torbelia.app.data.Shortcut
import com.torbelia.app.data.ShortcutStore
import com.torbelia.app.ui.theme.accent
import java.net.URLEncoder

/**
 * A simple browser: the address field opens what is typed in a WebView, and the user's shortcuts
 * (ShortcutStore) sit in a row under it, where the current page can be added under a name.
 */
@Composable
fun BrowserScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    // Created once while this screen is composed and reused across recompositions.
    val store = remember { ShortcutStore(ctx) }
    var shortcuts by remember { mutableStateOf(store.all()) }
    // Holds what the field shows; typing changes only this value, and nothing loads until Go or
    // the open button is pressed.
    var address by remember { mutableStateOf("") }
    // The page last asked for or reported by the WebView; null until something is opened.
    var currentUrl by remember { mutableStateOf<String?>(null) }
    var pageTitle by remember { mutableStateOf<String?>(null) }
    // Non-null while the "add shortcut" row is open; holds the name being typed.
    var newName by remember { mutableStateOf<String?>(null) }
    // Set by the AndroidView factory, so it is null on the first composition, and open uses it
    // only when it is present.
    var webView by remember { mutableStateOf<WebView?>(null) }

    // Sets the state first and then loads the page. If the WebView does not exist yet, the load is
    // skipped here and the factory loads currentUrl when it runs. Clearing pageTitle stops an
    // earlier page's title from being offered as the shortcut name.
    fun open(url: String) {
        currentUrl = url
        address = url
        pageTitle = null
        webView?.loadUrl(url)
    }

    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0B1219), Color(0xFF07090C))))) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) { BackArrow() }
                Spacer(Modifier.width(6.dp))
                // Go on the keyboard and the button beside the field share one path: blank input
                // gives null from toUrl, so nothing opens.
                OutlinedTextField(
                    value = address, onValueChange = { address = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Adres yazın veya arayın", style = MaterialTheme.typography.bodyLarge) },
                    leadingIcon = { Icon(Icons.Rounded.Language, null, tint = MaterialTheme.colorScheme.onSurfaceVariant) },
                    singleLine = true, shape = RoundedCornerShape(16.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Go),
                    keyboardActions = KeyboardActions(onGo = { toUrl(address)?.let(::open) }),
                )
                Spacer(Modifier.width(10.dp))
                Button(
                    onClick = { toUrl(address)?.let(::open) },
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color(0xFF001B3F)),
                ) { Text("Aç") }
            }

            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A page can be kept only once something is open.
                TextButton(
                    onClick = { newName = pageTitle?.takeIf { it.isNotBlank() } ?: hostOf(currentUrl.orEmpty()) },
                    enabled = currentUrl != null,
                ) {
                    Icon(Icons.Rounded.BookmarkAdd, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Kısayol ekle")
                }
                if (shortcuts.isEmpty()) {
                    Text("Henüz kısayol yok", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                shortcuts.forEach { shortcut ->
                    ShortcutChip(shortcut, onOpen = { open(shortcut.url) }, onRemove = {
                        store.remove(shortcut.url)
                        shortcuts = store.all()
                    })
                }
            }

            // Copied into locals so both can be smart-cast to non-null, which delegated state
            // properties do not allow. The name row shows only while a name is being edited and a
            // page is open.
            val name = newName
            val url = currentUrl
            if (name != null && url != null) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Editing changes only newName; the URL that gets saved is the one current
                    // when the save button is pressed.
                    OutlinedTextField(
                        value = name, onValueChange = { newName = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("Kısayol adı") },
                        singleLine = true, shape = RoundedCornerShape(16.dp),
                    )
                    Spacer(Modifier.width(10.dp))
                    // A blank name falls back to the page's host, so a shortcut is never nameless.
                    Button(
                        onClick = {
                            store.add(Shortcut(name.trim().ifBlank { hostOf(url) }, url))
                            shortcuts = store.all()
                            newName = null
                        },
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color(0xFF001B3F)),
                    ) { Text("Kaydet") }
                    // Closes the row without saving, and the typed name is discarded.
                    TextButton(onClick = { newName = null }) { Text("Vazgeç") }
                }
            }
            Spacer(Modifier.height(10.dp))

            Box(
                Modifier.fillMaxSize().padding(start = 12.dp, end = 12.dp, bottom = 12.dp)
                    .clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                // The factory runs once for this AndroidView, and later recompositions do not call
                // it again, so the settings and the client are set only here.
                AndroidView(
                    factory = { context ->
                        WebView(context).apply {
                            // JavaScript and DOM storage are turned on so that sites which depend
                            // on scripts can load.
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            // Links stay inside this WebView; the address field follows the page.
                            webViewClient = object : WebViewClient() {
                                // Runs on every navigation, including redirects and link taps, so
                                // currentUrl and the address field follow the page; it overwrites
                                // anything being typed in the field at that moment.
                                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                                    currentUrl = url
                                    address = url
                                }

                                // The title is read only once loading finishes; until then
                                // pageTitle stays null.
                                override fun onPageFinished(view: WebView, url: String) {
                                    pageTitle = view.title
                                }
                            }
                            webView = this
                            // Loads a URL that was chosen before the WebView existed, such as one
                            // set by open while webView was still null.
                            currentUrl?.let { loadUrl(it) }
                        }
                    },
                    onRelease = { it.destroy() },
                    modifier = Modifier.fillMaxSize(),
                )
                // The Box stacks this hint over the WebView, and it shows until the first page is
                // opened.
                if (currentUrl == null) {
                    Text(
                        "Bir adres yazın ya da kısayola dokunun",
                        style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * The name and the close button are separate click targets, so removing a shortcut never opens its
 * page.
 */
@Composable
private fun ShortcutChip(shortcut: Shortcut, onOpen: () -> Unit, onRemove: () -> Unit) {
    Row(
        Modifier.clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surfaceVariant),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            shortcut.name,
            Modifier.clickable(onClick = onOpen).padding(start = 14.dp, top = 10.dp, bottom = 10.dp, end = 4.dp),
            style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface, maxLines = 1,
        )
        IconButton(onClick = onRemove, modifier = Modifier.size(36.dp)) {
            Icon(Icons.Rounded.Close, "${shortcut.name} kısayolunu kaldır", tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(18.dp))
        }
    }
}

/**
 * What was typed, as an address: kept when it has a scheme, given https:// when it looks like a
 * host ("example.com"), otherwise searched for. Blank input gives null.
 */
private fun toUrl(input: String): String? {
    val text = input.trim()
    return when {
        text.isEmpty() -> null
        "://" in text || text.startsWith("about:") -> text
        ' ' !in text && '.' in text -> "https://$text"
        else -> "https://www.google.com/search?q=" + URLEncoder.encode(text, "UTF-8")
    }
}

private fun hostOf(url: String): String = android.net.Uri.parse(url).host ?: url
