/*
 * Cleanup result for a Compose DisposableEffect. It detaches the listener and then releases the
 * player, and the player cannot be used after dispose runs.
 */
package com.torbelia.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class RadioPlayerDisposable(
    private val player: ExoPlayer,
    private val listener: Player.Listener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
        player.release()
    }
}
