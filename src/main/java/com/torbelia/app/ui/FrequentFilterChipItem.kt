/*
 * Shows the frequent-stations filter chip, labelled with the size of the list it was given and
 * selected while the shared filter is FREQUENT.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.torbelia.app.data.RadioStation

private class FrequentFilterChipItem(
    private val frequentStations: List<RadioStation>,
    private val filter: MutableState<RadioFilter>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The remembered lambda keeps one click handler across recompositions, and that handler
        // sets the filter to FREQUENT.
        RadioChip("Sık kullanılan (${frequentStations.size})", filter.value == RadioFilter.FREQUENT, remember { { filter.value = RadioFilter.FREQUENT } })
    }
}
