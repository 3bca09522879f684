/*
 * Defines the closed set of head-unit pages as one sealed type, so each page can be matched
 * exhaustively; fixed pages are singletons, while Channels and Player carry the source, channel
 * list and position they show.
 */
package com.torbelia.app.ui

import com.torbelia.app.data.Channel
import com.torbelia.app.data.Source

/** Simple in-memory page of the car head unit. */
sealed interface Screen {
    data object Home : Screen
    data object Browser : Screen
    data object Local : Screen
    data object AppPicker : Screen
    data object Help : Screen
    data object Radio : Screen
    data object MediaHome : Screen
    data object Podcast : Screen
    data object Split : Screen
    data class Channels(val source: Source) : Screen
    /**
     * Player keeps the whole channel list with a starting index into it, and fromFavorites is
     * false unless given.
     */
    data class Player(
        val channels: List<Channel>,
        val startIndex: Int,
        val source: Source,
        val fromFavorites: Boolean = false,
    ) : Screen
    data object Favorites : Screen
    data object AddSource : Screen
}
