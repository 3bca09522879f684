/*
 * Renders the chip for no country filter, shown as selected while the shared country state holds
 * null.
 */
package com.torbelia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.AllCountriesChip(selectedCountry: MutableState<String?>) {
    GroupChip(
        label = "Tüm ülkeler",
        selected = selectedCountry.value == null,
        onClick = { selectedCountry.value = null }
    )
}
