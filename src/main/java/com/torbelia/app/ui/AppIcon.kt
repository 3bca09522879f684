/*
 * Shows an app's icon looked up by its package name, converted to a bitmap once per package and
 * reused across recompositions. When no icon is found, it draws a dark rounded tile showing the
 * label's first letter instead.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.torbelia.app.data.InstalledApps
import java.util.Locale

@Composable
fun AppIcon(packageName: String, label: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed only on packageName, so the lookup and the 144x144 pixel rasterization run again only
    // when the package changes. A change of label alone does not refresh the cached bitmap.
    val bitmap = remember(packageName) {
        InstalledApps.icon(context, packageName)?.toBitmap(144, 144)?.asImageBitmap()
    }
    if (bitmap != null) {
        Image(bitmap, label, modifier)
    } else {
        // Fallback: first letter of the label on a rounded tile
        Box(
            modifier
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF10243A)),
            contentAlignment = Alignment.Center
        ) {
            // An empty label yields an empty tile. Locale.ROOT keeps the uppercased letter the
            // same whatever the device language is.
            Text(label.take(1).uppercase(Locale.ROOT), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleLarge)
        }
    }
}
