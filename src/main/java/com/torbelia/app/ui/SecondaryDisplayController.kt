package com.torbelia.app.ui

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.activity.ComponentActivity

/**
 * Opens a [MediaPresentation] on the first display other than the default one.
 */
class SecondaryDisplayController(private val activity: ComponentActivity) {
    private val displayManager = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    private var presentation: MediaPresentation? = null

    fun secondaryDisplay(): Display? =
        displayManager.displays.firstOrNull { it.displayId != Display.DEFAULT_DISPLAY }

    fun displayCount(): Int = displayManager.displays.size

    /** Returns true if a secondary display was found and the video opened on it. */
    fun show(title: String, url: String): Boolean {
        val display = secondaryDisplay() ?: return false
        // The previous presentation is dismissed before the new one is shown, so at most one is
        // held, even if the new show fails.
        dismiss()
        val p = MediaPresentation(activity, display)
        // show() can throw; on failure nothing is played and presentation stays null.
        if (runCatching { p.show() }.isFailure) return false
        p.play(title, url)
        presentation = p
        return true
    }

    fun dismiss() {
        // Errors while dismissing are ignored; the reference is cleared regardless.
        runCatching { presentation?.dismiss() }
        presentation = null
    }
}
