/*
 * One RSS episode with a required title and audio URL and an optional raw publish date.
 */
package com.torbelia.app.data

data class PodcastEpisode(
    val title: String,
    val audioUrl: String,
    val publishedAt: String?,
)
