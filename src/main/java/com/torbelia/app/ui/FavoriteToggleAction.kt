package com.torbelia.app.ui

import androidx.compose.runtime.MutableState

import com.torbelia.app.data.Channel
import com.torbelia.app.data.FavoriteStore

/**
 * After toggle, the state is reloaded from urls(), so it follows the store.
 */
private fun FavoriteStore.FavoriteToggleAction(
    channel: Channel,
    favorites: MutableState<Set<String>>
): () -> Unit = {
    toggle(channel)
    favorites.value = urls()
}
