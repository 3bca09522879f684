/*
 * Shows the favorites filter chip, labelled with the number of favorite stations and selected
 * while the shared filter is FAVORITES.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.torbelia.app.data.RadioStation

private class FavoritesFilterChipItem(
    private val favoriteStations: List<RadioStation>,
    private val filter: MutableState<RadioFilter>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The click lambda is remembered, so every recomposition reuses the one instance, and that
        // instance sets FAVORITES.
        RadioChip("Favoriler (${favoriteStations.size})", filter.value == RadioFilter.FAVORITES, remember { { filter.value = RadioFilter.FAVORITES } })
    }
}
