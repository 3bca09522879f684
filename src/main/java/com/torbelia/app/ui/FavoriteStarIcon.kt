/*
 * Draws the favorite marker for a station. It uses a filled star in the app accent color when
 * isFavorite is true, and otherwise an outlined star in the theme's onSurfaceVariant color.
 */
package com.torbelia.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.torbelia.app.ui.theme.accent

private class FavoriteStarIcon(private val isFavorite: Boolean) {
    @Composable
    fun Content() {
        val vector = if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder
        val tint = if (isFavorite) accent else MaterialTheme.colorScheme.onSurfaceVariant
        Icon(vector, "Favori", tint = tint)
    }
}
