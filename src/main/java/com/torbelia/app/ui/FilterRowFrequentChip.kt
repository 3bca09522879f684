/*
 * Lazy-list item content for the frequent filter chip, labelled with its count (5 gives "Sık
 * kullanılan (5)") and selected only while the filter is FREQUENT.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class FilterRowFrequentChip(
    private val frequent: Int,
    private val filter: PodcastFilter,
    private val onChange: (PodcastFilter) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        PodcastChip(
            label = "Sık kullanılan ($frequent)",
            selected = filter == PodcastFilter.FREQUENT,
            onClick = remember(onChange) { { onChange(PodcastFilter.FREQUENT) } }
        )
    }
}
