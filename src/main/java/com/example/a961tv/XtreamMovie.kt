package com.example.a961tv

/**
 * Represents an Xtream movie (VOD stream) in a category list.
 */
data class XtreamMovie(
    val streamId: Int,
    val name: String,
    val posterUrl: String?,
    val rating: String?
)
