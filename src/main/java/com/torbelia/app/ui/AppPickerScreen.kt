/*
 * Shows the installed apps as a scrollable list of rows that can be tapped, and lets the user
 * build a set of package names from them. The set lives only in this screen's state until the
 * header button passes it out. Each row reads its checked look from that set and toggles its own
 * package in it. When the app list is empty, a message is shown instead of the list.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torbelia.app.data.AppEntry
import com.torbelia.app.ui.theme.accent

/**
 * Picks the launcher's favorite apps. The selection starts from [selectedPackages]; taps toggle
 * an app, "Tamam" hands the whole set to [onDone], and back drops the changes.
 */
@Composable
fun AppPickerScreen(
    installedApps: List<AppEntry>,
    selectedPackages: Set<String>,
    onBack: () -> Unit,
    onDone: (Set<String>) -> Unit,
) {
    // Seeded from selectedPackages only on the first composition; a later, different
    // selectedPackages does not reset it while the screen stays composed.
    var selection by remember { mutableStateOf(selectedPackages) }

    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0B1219), Color(0xFF07090C))))) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            // The count is the size of the set, so packages from selectedPackages that are not
            // among installedApps are counted too.
            ScreenHeader("Uygulama seç", "${selection.size} seçili", onBack) {
                Button(
                    onClick = { onDone(selection) },
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color(0xFF001B3F)),
                ) { Text("Tamam") }
            }

            if (installedApps.isEmpty()) {
                Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Text("Başlatılabilir uygulama bulunamadı", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 24.dp, end = 24.dp, top = 2.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Rows are keyed by package name, and lazy keys must be unique, so
                    // installedApps must not repeat a package.
                    items(installedApps, key = { it.packageName }) { app ->
                        val selected = app.packageName in selection
                        AppPickerRow(app, selected) {
                            // A new set is assigned rather than the old one changed, and this is
                            // what makes Compose recompose. For example, tapping b when the set is
                            // {a} gives {a, b}, and tapping a then gives {b}.
                            selection = if (selected) selection - app.packageName else selection + app.packageName
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun AppPickerRow(app: AppEntry, selected: Boolean, onToggle: () -> Unit) {
    // The clip comes before clickable so the press ripple stays inside the rounded corners; the
    // selected background color shows the state as well as the icon does.
    Surface(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).clickable(onClick = onToggle),
        shape = RoundedCornerShape(18.dp),
        color = if (selected) Color(0xFF112B44) else MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(app.packageName, app.label, Modifier.size(44.dp))
            Spacer(Modifier.width(14.dp))
            // The weighted column takes the width left over by the icon and the check mark, so
            // long labels are cut with an ellipsis instead of pushing the mark off the row.
            Column(Modifier.weight(1f)) {
                Text(app.label, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(app.packageName, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The description tells screen readers whether the row is selected.
            Icon(
                if (selected) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
                if (selected) "Seçili" else "Seçili değil",
                tint = if (selected) accent else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
