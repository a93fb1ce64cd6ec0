/*
 * Holds one movie's resume data, with position and duration in milliseconds.
 */
package com.example.a961tv

data class ContinueWatchingItem(
    val streamId: Int,
    val name: String,
    val posterUrl: String?,
    val containerExtension: String,
    val position: Long,
    val duration: Long
)
