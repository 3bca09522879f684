/*
 * Lets the user pick a folder through the system document-tree picker, scans it for video and
 * audio files, and shows them as a grid of tiles that start playback. The picker result is saved
 * through LocalMediaStore and written into the treeUri state. A change to treeUri restarts the
 * scan effect, which runs scan off the main thread. The effect fills the channels, message and
 * loading states, and those states decide whether the screen shows a spinner, a prompt, an
 * empty-folder notice or the grid. Tapping a tile hands the whole sorted list plus the tapped
 * index to onPlay.
 */
package com.torbelia.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.VideoFile
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.documentfile.provider.DocumentFile
import com.torbelia.app.data.Channel
import com.torbelia.app.data.LocalMediaStore
import com.torbelia.app.ui.theme.accent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Matched against the lowercased text after the last dot, so "Clip.MKV" counts as video. A name in
 * neither set is left out of the results.
 */
private val videoExtensions = setOf("mp4", "mkv", "avi", "webm", "m4v", "mov", "ts", "mpg", "mpeg", "3gp")
private val audioExtensions = setOf("mp3", "aac", "flac", "m4a", "ogg", "wav", "opus", "wma")

@Composable
fun LocalMediaScreen(
    onBack: () -> Unit,
    onPlay: (List<Channel>, Int) -> Unit,
) {
    val context = LocalContext.current
    // Remembered so that recomposition reuses one store, and its saved tree URI seeds treeUri on
    // first composition.
    val store = remember { LocalMediaStore(context) }
    // Non-null means a folder has been chosen, either earlier through the store or now through the
    // picker. This value is the key that drives the scan effect.
    var treeUri by remember { mutableStateOf(store.treeUri()) }
    var channels by remember { mutableStateOf<List<Channel>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }

    // A null uri means the picker was dismissed, and in that case nothing changes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            // Any failure to persist the read grant is swallowed, and the URI is still saved and
            // scanned.
            runCatching {
                context.contentResolver.takePersistableUriPermission(
                    uri,
                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            }
            // The URI is saved to the store before the state is updated, so the next visit starts
            // from the same folder.
            store.setTreeUri(uri.toString())
            treeUri = uri.toString()
        }
    }

    // Keyed on treeUri, so the scan restarts only when the string changes. Choosing the same
    // folder again sets an equal string and does not rescan.
    LaunchedEffect(treeUri) {
        val uri = treeUri ?: return@LaunchedEffect
        loading = true
        message = null
        // scan runs on Dispatchers.IO because it walks the tree through the content resolver. The
        // assignment to channels happens back on the effect's own context.
        channels = withContext(Dispatchers.IO) { scan(Uri.parse(uri), context) }
        // message is set only when a scan returns nothing. The grid branch below is reached only
        // when message is null.
        if (channels.isEmpty()) message = "Bu klasörde video veya müzik bulunamadı"
        loading = false
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF0B1219), Color(0xFF07090C)),
                ),
            ),
    ) {
        Column(modifier = Modifier.fillMaxSize().safeDrawingPadding()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Geri")
                }
                Spacer(Modifier.width(6.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "USB / Yerel medya",
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.headlineMedium,
                        maxLines = 1,
                    )
                    Text(
                        "${channels.size} dosya",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Button(
                    onClick = { picker.launch(null) },
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color(0xFF001B3F)),
                ) { Text("Klasör seç") }
            }

            // The order of checks matters here. A running scan wins over everything else, then a
            // missing folder shows the first-time prompt, then an empty result shows its notice.
            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = accent)
                }
            } else if (treeUri == null) {
                EmptyLocal(
                    "USB belleği bağlayın, \"Klasör seç\" ile kök klasörü seçin.",
                    onPick = { picker.launch(null) },
                )
            } else if (message != null) {
                // message is read twice from delegated state, so it is unwrapped with !! after the
                // null check.
                EmptyLocal(message!!, onPick = { picker.launch(null) })
            } else {
                // Adaptive(172.dp) fits as many columns as the width allows, each at least 172dp
                // wide.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(172.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 24.dp, end = 24.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Each tile is keyed by its document URI string. The click passes the full
                    // list and the index, so the player receives the neighbouring files as well.
                    items(channels.size, key = { channels[it].url }) { index ->
                        LocalFileTile(channels[index]) { onPlay(channels, index) }
                    }
                }
            }
        }
    }
}

@Composable
private fun LocalFileTile(channel: Channel, onClick: () -> Unit) {
    // The icon is chosen only from the "Video" group label set by scan, and any other group gets
    // the music icon.
    val isVideo = channel.group == "Video"
    Surface(
        modifier = Modifier
            .height(112.dp)
            .clip(RoundedCornerShape(18.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(modifier = Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.Center) {
            Icon(
                if (isVideo) Icons.Rounded.VideoFile else Icons.Rounded.MusicNote,
                contentDescription = null,
                tint = accent,
                modifier = Modifier.size(22.dp),
            )
            Spacer(Modifier.height(8.dp))
            Text(
                channel.name,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.PlayArrow, contentDescription = null, tint = accent, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
                Text(
                    channel.group ?: "Medya",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * A full-screen centered message with a button that opens the same folder picker as the top bar.
 */
@Composable
private fun EmptyLocal(text: String, onPick: () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(horizontal = 32.dp))
            Spacer(Modifier.height(14.dp))
            Button(
                onClick = onPick,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color(0xFF001B3F)),
            ) { Text("Klasör seç") }
        }
    }
}

/**
 * Walks the folder tree breadth-first and returns a Channel for each file whose extension is in
 * one of the two sets. Unreadable folders and entries with no name are skipped instead of failing
 * the whole scan.
 */
private fun scan(root: Uri, context: Context): List<Channel> {
    // This returns an empty list when the URI cannot be opened as a tree, which the screen then
    // reports as an empty folder.
    val rootDir = DocumentFile.fromTreeUri(context, root) ?: return emptyList()
    val found = mutableListOf<Channel>()
    val queue = ArrayDeque<DocumentFile>()
    queue.add(rootDir)
    // Breadth-first walk, capped at 4000 visited entries
    var visited = 0
    // The limit counts files and directories alike. After 4000 entries no more directories are
    // dequeued, so deeper folders may go unscanned.
    while (queue.isNotEmpty() && visited < 4000) {
        val dir = queue.removeFirst()
        // A directory whose listing throws is treated as empty and the walk continues.
        val children = runCatching { dir.listFiles() }.getOrDefault(emptyArray())
        for (child in children) {
            // The count is raised before the check. The 4001st entry breaks the inner loop, and
            // the outer condition then ends the walk.
            visited++
            if (visited > 4000) break
            if (child.isDirectory) {
                queue.add(child)
                continue
            }
            // Subdirectories were handled above, so only files reach this point.
            val name = child.name ?: continue
            // A name with no dot gives "", which matches neither set. For "a.tar.gz" only "gz" is
            // tested.
            val ext = name.substringAfterLast('.', "").lowercase()
            val group = when (ext) {
                in videoExtensions -> "Video"
                in audioExtensions -> "Müzik"
                else -> null
            } ?: continue
            // The document URI string is passed as both the first and the third argument.
            found.add(Channel(child.uri.toString(), name, child.uri.toString(), group = group))
        }
    }
    // The list is sorted by group label first and then by the lowercased name. Because "Müzik"
    // sorts before "Video", audio files come first, and each group is in alphabetical order
    // regardless of case.
    return found.sortedWith(compareBy({ it.group }, { it.name.lowercase() }))
}
