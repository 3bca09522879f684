/*
 * Shows a chip that is selected while the shared filter is ALL and that sets the filter to ALL
 * when clicked.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class AllFilterChipItem(private val filter: MutableState<RadioFilter>) {
    @Composable
    fun LazyItemScope.Content() {
        RadioChip("Tümü", filter.value == RadioFilter.ALL, remember { { filter.value = RadioFilter.ALL } })
    }
}
