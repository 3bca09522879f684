/*
 * Renders the chip for no group filter, shown as selected while the shared group state holds null.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.AllGroupsChip(selectedGroup: MutableState<String?>) {
    GroupChip(
        label = "Tüm kategoriler",
        selected = selectedGroup.value == null,
        onClick = { selectedGroup.value = null }
    )
}
