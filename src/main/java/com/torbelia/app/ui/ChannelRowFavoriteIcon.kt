/*
 * Draws the favorite star for a channel row: a filled star when favorited and an outlined one
 * otherwise.
 */
package com.torbelia.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.torbelia.app.ui.theme.accent

@Composable
internal fun ChannelRowFavoriteIcon(isFavorite: Boolean) {
    Icon(
        imageVector = if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
        contentDescription = if (isFavorite) "Favoriden çıkar" else "Favorilere ekle",
        tint = if (isFavorite) accent else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
