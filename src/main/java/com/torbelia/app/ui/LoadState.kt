/*
 * Outcome of loading the channel list: still loading, loaded channels, or failure message.
 */
package com.torbelia.app.ui

import com.torbelia.app.data.Channel

sealed interface LoadState {
    data object Loading : LoadState
    data class Ready(val channels: List<Channel>) : LoadState
    data class Failed(val message: String) : LoadState
}
