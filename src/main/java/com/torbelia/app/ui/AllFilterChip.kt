/*
 * Renders the chip that resets the quick filter to ALL, shown as selected while that value is
 * current.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.AllFilterChip(quickFilter: MutableState<QuickFilter>) {
    GroupChip(
        label = "Tümü",
        selected = quickFilter.value == QuickFilter.ALL,
        onClick = { quickFilter.value = QuickFilter.ALL }
    )
}
