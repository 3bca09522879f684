/*
 * Shows a launcher for navigation apps beside a shortcut to media. SplitScreen reads the installed
 * apps from NavApps once, holds the typed destination in local state and renders one NavAppCard
 * per app. Each card's buttons call back into SplitScreen, which passes the app's package name to
 * NavApps.launch or NavApps.launchNavigation and sends the Boolean result to report. The header's
 * button hands control to onOpenMedia. With no apps, a message replaces both the destination field
 * and the list.
 */
package com.torbelia.app.ui

import android.widget.Toast
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Directions
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.VerticalSplit
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.torbelia.app.data.NavApp
import com.torbelia.app.data.NavApps
import com.torbelia.app.ui.theme.accent

/**
 * Split screen: lists the installed navigation apps (NavApps). Each opens on the right half of
 * the display, or starts a route to the destination typed at the top; media opens on this side.
 */
@Composable
fun SplitScreen(onBack: () -> Unit, onOpenMedia: () -> Unit) {
    // ctx is used to query apps, to launch them and to show toasts.
    val ctx = LocalContext.current
    // Read once per visit; installing an app while the screen is open needs a revisit.
    val apps = remember { NavApps.installed(ctx) }
    // Plain remember keeps the destination across recompositions but not across a configuration
    // change or a new visit to the screen.
    var destination by remember { mutableStateOf("") }

    // A successful launch is silent. Only a false result shows a short toast naming the app.
    fun report(app: NavApp, started: Boolean) {
        if (!started) Toast.makeText(ctx, "${app.label} açılamadı", Toast.LENGTH_SHORT).show()
    }

    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0B1219), Color(0xFF07090C))))) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            ScreenHeader("Bölünmüş ekran", "Navigasyon sağda, medya bu tarafta", onBack) {
                // The content colour has the same value as onPrimary in the app's dark colour
                // scheme.
                Button(
                    onClick = onOpenMedia,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color(0xFF001B3F)),
                ) {
                    Icon(Icons.Rounded.LiveTv, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Medyayı aç")
                }
            }

            if (apps.isEmpty()) {
                Box(Modifier.fillMaxSize().padding(24.dp), Alignment.Center) {
                    Text(
                        "Kurulu navigasyon uygulaması bulunamadı (Google Maps, Yandex)",
                        style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // Each keystroke updates destination, which recomposes the list, so every card's
                // route button becomes enabled once the text holds a non-blank character.
                OutlinedTextField(
                    value = destination, onValueChange = { destination = it },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                    label = { Text("Hedef") },
                    placeholder = { Text("Adres veya yer adı", style = MaterialTheme.typography.bodyLarge) },
                    singleLine = true, shape = RoundedCornerShape(16.dp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                )
                Spacer(Modifier.height(12.dp))
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 24.dp, end = 24.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Items are keyed by package name, so each package may appear only once
                    // because LazyColumn throws on duplicate keys. The route lambda reads
                    // destination at click time and trims it, so "  Ankara " is sent as "Ankara".
                    // onHalf passes true as the third argument of NavApps.launch.
                    items(apps, key = { it.packageName }) { app ->
                        NavAppCard(
                            app = app,
                            // A route needs a destination; the button waits until one is typed.
                            canRoute = destination.isNotBlank(),
                            onHalf = { report(app, NavApps.launch(ctx, app.packageName, true)) },
                            onRoute = { report(app, NavApps.launchNavigation(ctx, app.packageName, destination.trim())) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Holds no state of its own: it shows the icon and label, and its buttons only call the lambdas
 * passed in. The route button is disabled while canRoute is false, so onRoute cannot fire with a
 * blank destination.
 */
@Composable
private fun NavAppCard(app: NavApp, canRoute: Boolean, onHalf: () -> Unit, onRoute: () -> Unit) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppIcon(app.packageName, app.label, Modifier.size(44.dp))
                Spacer(Modifier.width(14.dp))
                Text(app.label, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
            }
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(
                    onClick = onHalf,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color(0xFF001B3F)),
                ) {
                    Icon(Icons.Rounded.VerticalSplit, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Sağ yarıda aç")
                }
                OutlinedButton(onClick = onRoute, enabled = canRoute, shape = RoundedCornerShape(14.dp)) {
                    Icon(Icons.Rounded.Directions, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Yol tarifi")
                }
            }
        }
    }
}
