package com.torbelia.app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.media3.ui.PlayerView

/**
 * A [PlayerView] that never consumes touch events of its own, so they are left to the
 * views around and beneath it.
 */
class TouchThroughPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : PlayerView(context, attrs, defStyleAttr) {

    override fun onTouchEvent(event: MotionEvent): Boolean = false

    /**
     * Returns false without calling super, so neither this view nor its child controls ever
     * receive touches.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean = false

    /**
     * Still runs the normal click handling, and always reports the click as handled.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }
}
