package com.torbelia.app.ui

import androidx.compose.runtime.MutableState

// Selecting the already selected country clears the filter.
internal fun MutableState<String?>.countryFilterAction(code: String): () -> Unit = {
    val selected = value
    value = if (selected == code) null else code
}
