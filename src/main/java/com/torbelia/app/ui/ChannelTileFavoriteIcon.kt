/*
 * Draws the favorite star for a channel tile, using the same icons, descriptions and tints as the
 * row icon.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torbelia.app.ui.theme.accent

@Composable
internal fun ChannelTileFavoriteIcon(isFavorite: Boolean) {
    Icon(
        imageVector = if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
        contentDescription = if (isFavorite) "Favoriden çıkar" else "Favorilere ekle",
        modifier = Modifier.size(20.dp),
        tint = if (isFavorite) accent else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
