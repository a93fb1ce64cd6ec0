package com.example.a961tv

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Favourite series, kept beside the favourite channels in the same preferences file under a key of
 * their own.
 */
object SeriesFavoriteManager {
    private const val PREFS_NAME = "961tv_favorites"
    private const val KEY_FAVORITES = "series_favorites"

    /**
     * On malformed JSON, the series parsed before the failure are returned, or an empty list.
     */
    fun getFavorites(context: Context): List<XtreamSeries> {
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_FAVORITES, "[]") ?: "[]"
        val result = mutableListOf<XtreamSeries>()
        try {
            val array = JSONArray(raw)
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                result.add(
                    XtreamSeries(
                        seriesId = item.optInt("seriesId"),
                        name = item.optString("name"),
                        posterUrl = item.optString("posterUrl").ifBlank { null },
                        categoryId = item.optString("categoryId"),
                        rating = item.optString("rating").ifBlank { null }
                    )
                )
            }
        } catch (_: Exception) {
        }
        return result
    }

    /**
     * Matches by seriesId only; new favourites are appended. Returns true if added, false if
     * removed.
     */
    fun toggleFavorite(context: Context, series: XtreamSeries): Boolean {
        val favorites = getFavorites(context).toMutableList()
        val removed = favorites.removeAll { it.seriesId == series.seriesId }
        if (!removed) {
            favorites.add(series)
        }

        val array = JSONArray()
        favorites.forEach {
            array.put(
                JSONObject()
                    .put("seriesId", it.seriesId)
                    .put("name", it.name)
                    .put("posterUrl", it.posterUrl ?: "")
                    .put("categoryId", it.categoryId)
                    .put("rating", it.rating ?: "")
            )
        }

        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_FAVORITES, array.toString())
            .apply()
        return !removed
    }
}
