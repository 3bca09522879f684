/*
 * Lazy-list item content for the favorites filter chip, labelled with its count (3 gives
 * "Favoriler (3)") and selected only while the filter is FAVORITES.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class FilterRowFavoritesChip(
    private val favorites: Int,
    private val filter: PodcastFilter,
    private val onChange: (PodcastFilter) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        PodcastChip(
            label = "Favoriler ($favorites)",
            selected = filter == PodcastFilter.FAVORITES,
            onClick = remember(onChange) { { onChange(PodcastFilter.FAVORITES) } }
        )
    }
}
