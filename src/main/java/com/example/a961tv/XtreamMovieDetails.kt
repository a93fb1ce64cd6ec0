package com.example.a961tv

/**
 * Detailed info for a movie.
 */
data class XtreamMovieDetails(
    val name: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val plot: String?,
    val genre: String?,
    val rating: String?,
    val releaseDate: String?,
    val duration: String?,
    val containerExtension: String?
)
