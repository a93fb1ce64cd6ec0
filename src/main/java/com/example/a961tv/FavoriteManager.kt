/*
 * Stores favorite live channels as one JSON array string in the "961tv_favorites" preferences.
 * Every read parses the whole list. toggleFavorite adds or removes one channel by streamId and
 * writes the full list back through saveFavorites. The field names written by saveFavorites must
 * match those getFavorites reads, or stored values come back as defaults.
 */
package com.example.a961tv

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object FavoriteManager {
    private const val PREFS_NAME = "961tv_favorites"
    private const val KEY_FAVORITES = "live_favorites"

    fun getFavorites(context: Context): List<XtreamChannel> {
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_FAVORITES, "[]") ?: "[]"
        val result = mutableListOf<XtreamChannel>()
        try {
            val array = JSONArray(raw)
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                result.add(
                    XtreamChannel(
                        streamId = item.optInt("streamId"),
                        name = item.optString("name"),
                        iconUrl = item.optString("iconUrl").ifBlank { null },
                        categoryId = item.optString("categoryId")
                    )
                )
            }
        } catch (_: Exception) {
        }
        return result
    }

    fun isFavorite(context: Context, streamId: Int): Boolean {
        // Parses the whole stored list on each call.
        return getFavorites(context).any { it.streamId == streamId }
    }

    fun toggleFavorite(context: Context, channel: XtreamChannel): Boolean {
        val favorites = getFavorites(context).toMutableList()
        // Matches by streamId only, so a stored entry with a different name still counts as the
        // same channel.
        val index = favorites.indexOfFirst { it.streamId == channel.streamId }
        val isNowFavorite = if (index >= 0) {
            favorites.removeAt(index)
            false
        } else {
            // New favorites go at the end, so the list keeps the order in which they were added.
            favorites.add(channel)
            true
        }

        saveFavorites(context, favorites)
        // Returns the new state: true if the channel was added, false if it was removed.
        return isNowFavorite
    }

    private fun saveFavorites(context: Context, favorites: List<XtreamChannel>) {
        val array = JSONArray()
        favorites.forEach { channel ->
            array.put(
                JSONObject().apply {
                    put("streamId", channel.streamId)
                    put("name", channel.name)
                    put("iconUrl", channel.iconUrl ?: "")
                    put("categoryId", channel.categoryId)
                }
            )
        }

        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_FAVORITES, array.toString())
            .apply()
    }
}
