/*
 * Draws the media home: a header with the source count and an add button, a row of three fixed
 * ready-made source cards, and the caller's saved sources. It holds no state of its own. Each tap
 * only calls one of the callbacks passed in, and the saved list is whatever the caller supplies on
 * this composition. The section titles, the ready-made cards and the saved rows all sit in one
 * LazyColumn and scroll together, with the cards in a nested LazyRow.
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torbelia.app.data.Source
import com.torbelia.app.data.SourceKind
import com.torbelia.app.ui.theme.accent

/** Media home: the saved sources, adding one, and the ready-made sources (demo, iptv-org). */
@Composable
fun HomeScreen(
    sources: List<Source>,
    onBack: () -> Unit,
    onAddSource: () -> Unit,
    onOpenSource: (Source) -> Unit,
    onOpenDemo: () -> Unit,
    onLoadIptvOrgTip: () -> Unit,
    onLoadIptvOrgTurkey: () -> Unit,
    onRemoveSource: (Source) -> Unit,
) {
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0B1219), Color(0xFF07090C))))) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            // The trailing lambda is passed to ScreenHeader as content, here the add button that
            // calls onAddSource. The subtitle is the plain list size, e.g. three sources give "3
            // kaynak".
            ScreenHeader("Medya", "${sources.size} kaynak", onBack) {
                Button(
                    onClick = onAddSource,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color(0xFF001B3F))
                ) {
                    Icon(Icons.Rounded.Add, null, Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Kaynak ekle")
                }
            }

            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 24.dp, top = 4.dp, end = 24.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                item { SectionTitle("Hazır kaynaklar") }
                item {
                    // A LazyRow inside a LazyColumn item scrolls sideways on its own. Its three
                    // cards are each a fixed 200dp wide, so on a narrow screen the row is only
                    // partly visible until swiped.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        item { QuickSourceCard(Icons.Rounded.LiveTv, "Demo yayınlar", "Örnek akışlar", onOpenDemo) }
                        item { QuickSourceCard(Icons.Rounded.Public, "iptv-org dünya", "Dünyadan açık kanallar", onLoadIptvOrgTip) }
                        item { QuickSourceCard(Icons.Rounded.Flag, "Türkiye kanalları", "iptv-org Türkiye listesi", onLoadIptvOrgTurkey) }
                    }
                }
                // The Spacer and the title share one item, so the extra 6dp adds to the 10dp list
                // spacing and gives a wider gap before this section.
                item { Spacer(Modifier.height(6.dp)); SectionTitle("Kaynaklarım") }
                // The hint is an extra item. With an empty list the items call below adds nothing,
                // so only the hint shows under the title.
                if (sources.isEmpty()) {
                    item {
                        Text(
                            "Henüz kaynak eklenmedi. \"Kaynak ekle\" ile M3U ya da Xtream kaynağı ekleyin.",
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                // Source ids are unique in SourceStore (a save with the same id replaces the old one).
                items(sources, key = { it.id }) { source ->
                    SourceRow(source, onOpen = { onOpenSource(source) }, onRemove = { onRemoveSource(source) })
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    // Plain heading text in the onBackground color, used for both sections on this screen.
    Text(text, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground)
}

/**
 * A fixed 200 by 112 dp card. The title is cut to one line without an ellipsis, while the subtitle
 * gets one.
 */
@Composable
private fun QuickSourceCard(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    // clip comes before clickable so the touch ripple is cut to the same 20dp rounded corners the
    // Surface draws.
    Surface(
        Modifier.width(200.dp).height(112.dp).clip(RoundedCornerShape(20.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Column(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.Center) {
            Icon(icon, null, tint = accent, modifier = Modifier.size(26.dp))
            Spacer(Modifier.height(8.dp))
            Text(title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
            Text(
                subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * One saved source row. Tapping the row calls onOpen, and the delete button calls onRemove
 * directly, with no confirmation step here.
 */
@Composable
private fun SourceRow(source: Source, onOpen: () -> Unit, onRemove: () -> Unit) {
    Surface(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).clickable(onClick = onOpen),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.PlayArrow, null, tint = accent)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the texts only the space left after the icon and the delete button,
            // so long names and urls ellipsize instead of pushing the button off the row.
            Column(Modifier.weight(1f)) {
                Text(
                    source.name,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Any kind other than XTREAM is labelled M3U. For example, an Xtream source whose
                // url is U shows "Xtream · U".
                Text(
                    (if (source.kind == SourceKind.XTREAM) "Xtream · " else "M3U · ") + source.url,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The IconButton handles its own click, so tapping delete does not also open the
            // source through the row's clickable.
            IconButton(onClick = onRemove) {
                Icon(Icons.Rounded.Delete, "Kaynağı sil", tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
