package com.example.a961tv

/**
 * Represents an Xtream live channel.
 */
data class XtreamChannel(
    val streamId: Int,
    val name: String,
    val iconUrl: String?,
    val categoryId: String
)
