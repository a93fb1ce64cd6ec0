package com.example.a961tv

/**
 * One episode of a series season; its id is the stream id that playback uses.
 */
data class XtreamEpisode(
    val id: Int,
    val episodeNumber: Int,
    val title: String,
    val containerExtension: String,
    val duration: String?,
    val imageUrl: String?
)
