package com.example.a961tv

/**
 * A category of live channels, movies or series, as the server lists it.
 */
data class XtreamCategory(
    val categoryId: String,
    val categoryName: String
)
