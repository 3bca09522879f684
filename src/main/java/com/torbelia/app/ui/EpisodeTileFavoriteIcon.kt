/*
 * Draws the favorite star for an episode tile from one boolean fixed at construction, choosing a
 * filled or outlined star and the accent or onSurfaceVariant tint.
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

internal class EpisodeTileFavoriteIcon(
    private val isFavorite: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The only difference from the row icon is the explicit 18 dp size, which is smaller than
        // Icon's default; contentDescription stays the same whether or not the episode is a
        // favorite.
        Icon(
            imageVector = if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
            contentDescription = "Favori",
            modifier = Modifier.size(18.dp),
            tint = if (isFavorite) accent else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
