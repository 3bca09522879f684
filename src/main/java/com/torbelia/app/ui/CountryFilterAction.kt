package com.torbelia.app.ui

import androidx.compose.runtime.MutableState

// Selecting the already selected country clears the filter.
internal fun MutableState<String?>.countryFilterAction(code: String): () -> Unit = {
    value = if (value == code) null else code
}
