package com.torbelia.app.ui

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Broadcasts media key codes to any collectors of [events].
 */
object MediaKeyRouter {
    /**
     * Buffers up to 8 codes ahead of slow collectors; with no collectors, codes are discarded.
     */
    private val _events = MutableSharedFlow<Int>(extraBufferCapacity = 8)
    val events: SharedFlow<Int> = _events.asSharedFlow()

    fun dispatch(keyCode: Int) {
        // tryEmit never suspends, so a key is dropped when the buffer is full.
        _events.tryEmit(keyCode)
    }
}
