/*
 * Plays one media URL fullscreen on a secondary display, with its title overlaid in the top start
 * corner. The player and both views are built with the object, attached under a black root in
 * onCreate, and given media by play. onStop only pauses playback, while dismiss releases the
 * player.
 */
package com.torbelia.app.ui

import android.app.Presentation
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Display
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/**
 * Presentation that owns its own ExoPlayer and shows it fullscreen on the
 * given display, with the title drawn in the top start corner.
 */
class MediaPresentation(context: Context, display: Display) :
    Presentation(context, display, android.R.style.Theme_Material_NoActionBar) {

    /**
     * Owned by this presentation alone and released in dismiss.
     */
    private val player: ExoPlayer = ExoPlayer.Builder(context).build()
    private val playerView = PlayerView(context).apply {
        useController = true
        setKeepScreenOn(true)
        setPlayer(this@MediaPresentation.player)
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
    private val titleView = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 20f
        setPadding(32, 24, 32, 24)
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.Gravity.TOP or android.view.Gravity.START
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is added after the player view, so it draws on top of the video.
        val root = FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            addView(playerView)
            addView(titleView)
        }
        setContentView(root)
    }

    /**
     * Replaces any current media item and starts playback as soon as it is ready. The title
     * updates immediately.
     */
    fun play(title: String, url: String) {
        titleView.text = title
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
    }

    override fun onStop() {
        player.pause()
        super.onStop()
    }

    override fun dismiss() {
        // runCatching stops a failure in release from skipping super.dismiss().
        runCatching { player.release() }
        super.dismiss()
    }
}
