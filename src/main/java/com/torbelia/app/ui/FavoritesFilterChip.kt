/*
 * Renders the chip that switches the quick filter to FAVORITES, labelled with the number of
 * favorite channels passed in.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torbelia.app.data.Channel

@Composable
internal fun LazyItemScope.FavoritesFilterChip(
    favoriteChannels: List<Channel>,
    quickFilter: MutableState<QuickFilter>
) {
    GroupChip(
        label = "Favoriler (${favoriteChannels.size})",
        selected = quickFilter.value == QuickFilter.FAVORITES,
        onClick = { quickFilter.value = QuickFilter.FAVORITES }
    )
}
