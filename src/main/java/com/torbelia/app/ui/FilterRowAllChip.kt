/*
 * Lazy-list item content for the chip that selects the ALL filter; the chip shows as selected only
 * while the current filter equals ALL.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class FilterRowAllChip(
    private val filter: PodcastFilter,
    private val onChange: (PodcastFilter) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        PodcastChip(
            label = "Tümü",
            selected = filter == PodcastFilter.ALL,
            onClick = remember(onChange) { { onChange(PodcastFilter.ALL) } }
        )
    }
}
