package com.example.a961tv

/**
 * Represents an Xtream series (show).
 */
data class XtreamSeries(
    val seriesId: Int,
    val name: String,
    val posterUrl: String?,
    val categoryId: String,
    val rating: String?
)
