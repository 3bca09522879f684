/*
 * Draws the favorite star for an episode row from one boolean fixed at construction: a filled star
 * in the accent color when favorited, otherwise an outlined star in onSurfaceVariant.
 */
package com.torbelia.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.torbelia.app.ui.theme.accent

internal class EpisodeRowFavoriteIcon(
    private val isFavorite: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // No size modifier is given here, so Icon keeps its default size.
        Icon(
            imageVector = if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
            contentDescription = "Favori",
            tint = if (isFavorite) accent else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
