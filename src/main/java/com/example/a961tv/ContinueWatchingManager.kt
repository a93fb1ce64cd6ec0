/*
 * Keeps a newest-first list of up to 20 movies as a JSON array string in the "continue_watching"
 * preferences. It pairs each entry with the position and duration stored in the separate
 * "movie_progress" preferences to build ContinueWatchingItem rows. saveMovie moves a movie to the
 * front, getItems keeps only entries with real progress, and removeMovie drops both the list entry
 * and its progress keys. This object reads and removes progress values but never writes them.
 */
package com.example.a961tv

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object ContinueWatchingManager {
    private const val PREFS_NAME = "continue_watching"
    private const val KEY_MOVIES = "movies"

    fun saveMovie(
        context: Context,
        streamId: Int,
        name: String,
        posterUrl: String?,
        containerExtension: String
    ) {
        val items = getRawItems(context).toMutableList()
        // Dropping any entry with the same id first keeps each id at most once, so saving it again
        // moves it to the front.
        items.removeAll { it.optInt("streamId") == streamId }

        val json = JSONObject().apply {
            put("streamId", streamId)
            put("name", name)
            // A null poster is stored as an empty string, and getItems turns a blank value back
            // into null.
            put("posterUrl", posterUrl ?: "")
            put("containerExtension", containerExtension)
        }

        items.add(0, json)

        val array = JSONArray()
        // Keeps only the newest 20, so saving a 21st distinct movie discards the oldest entry.
        items.take(20).forEach { array.put(it) }

        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_MOVIES, array.toString())
            .apply()
    }

    fun getItems(context: Context): List<ContinueWatchingItem> {
        val progress = context.getSharedPreferences("movie_progress", Context.MODE_PRIVATE)
        return getRawItems(context).mapNotNull { item ->
            val streamId = item.optInt("streamId")
            val position = progress.getLong("position_$streamId", 0L)
            val duration = progress.getLong("duration_$streamId", 0L)
            // Entries are hidden, not deleted, when progress is 15 seconds or less or no duration
            // is stored; for example, 15000 ms is hidden and 15001 ms is shown.
            if (position <= 15_000L || duration <= 0L) return@mapNotNull null

            ContinueWatchingItem(
                streamId = streamId,
                name = item.optString("name"),
                posterUrl = item.optString("posterUrl").ifBlank { null },
                containerExtension = item.optString("containerExtension", "mp4"),
                position = position,
                duration = duration
            )
        }
    }

    fun removeMovie(context: Context, streamId: Int) {
        val items = getRawItems(context).filter { it.optInt("streamId") != streamId }
        val array = JSONArray()
        items.forEach { array.put(it) }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_MOVIES, array.toString())
            .apply()
        // Clearing the progress keys means a movie saved again later starts with no old position.
        context.getSharedPreferences("movie_progress", Context.MODE_PRIVATE).edit()
            .remove("position_$streamId")
            .remove("duration_$streamId")
            .apply()
    }

    private fun getRawItems(context: Context): List<JSONObject> {
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_MOVIES, "[]") ?: "[]"
        val result = mutableListOf<JSONObject>()
        try {
            val array = JSONArray(raw)
            for (i in 0 until array.length()) {
                result.add(array.getJSONObject(i))
            }
        } catch (_: Exception) {
        }
        return result
    }
}
