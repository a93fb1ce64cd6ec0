package com.example.a961tv

/**
 * Detailed info for a series.
 */
data class XtreamSeriesDetails(
    val seriesId: Int,
    val name: String,
    val coverUrl: String?,
    val backdropUrl: String?,
    val plot: String?,
    val genre: String?,
    val rating: String?,
    val releaseDate: String?,
    // seasonNumber -> episodes
    val seasons: Map<Int, List<XtreamEpisode>>
)
