package com.torbelia.app.ui

import androidx.compose.runtime.MutableState

// Selecting the already selected group clears the filter.
internal fun MutableState<String?>.groupFilterAction(group: String): () -> Unit = {
    value = if (value == group) null else group
}
