/*
 * One search result; feedUrl is never blank when search builds it.
 */
package com.torbelia.app.data

data class PodcastShow(
    val id: String,
    val title: String,
    val author: String?,
    val artwork: String?,
    val feedUrl: String,
)
