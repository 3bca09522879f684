/*
 * Renders the chip that switches the quick filter to FREQUENT, labelled with the number of
 * frequently used channels passed in.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torbelia.app.data.Channel

@Composable
internal fun LazyItemScope.FrequentFilterChip(
    frequentChannels: List<Channel>,
    quickFilter: MutableState<QuickFilter>
) {
    GroupChip(
        label = "Sık kullanılan (${frequentChannels.size})",
        selected = quickFilter.value == QuickFilter.FREQUENT,
        onClick = { quickFilter.value = QuickFilter.FREQUENT }
    )
}
