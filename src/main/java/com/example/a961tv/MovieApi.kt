/*
 * Builds Xtream VOD requests from the server and login and sends them through SeriesApi.request.
 * The JSON answers become movie categories, movie lists or one movie's details. Category parsing
 * is shared with XtreamApi.parseCategories, and list rows go through parseMovies. Malformed JSON
 * is not caught here, so a bad response throws to the caller.
 */
package com.example.a961tv

import org.json.JSONArray
import org.json.JSONObject

/**
 * Movie (VOD) calls of the Xtream player_api.php protocol.
 */
object MovieApi {

    fun getMovieCategories(
        server: String,
        username: String,
        password: String
    ): List<XtreamCategory> {

        return XtreamApi.parseCategories(
            SeriesApi.request(XtreamApi.apiUrl(server, username, password, "get_vod_categories"))
        )
    }

    /**
     * The category id is encoded because it is appended inside the action text, which apiUrl
     * passes on as given.
     */
    fun getMovies(
        server: String,
        username: String,
        password: String,
        categoryId: String
    ): List<XtreamMovie> {

        return parseMovies(
            SeriesApi.request(
                XtreamApi.apiUrl(server, username, password, "get_vod_streams&category_id=" + SeriesApi.encode(categoryId))
            )
        )
    }

    /**
     * Sends the same request as getMovies, without the category_id parameter.
     */
    fun getAllMovies(
        server: String,
        username: String,
        password: String
    ): List<XtreamMovie> {

        return parseMovies(
            SeriesApi.request(XtreamApi.apiUrl(server, username, password, "get_vod_streams"))
        )
    }

    /**
     * The id is an Int, so it goes into the action unencoded. The answer must be a JSON object.
     * Missing info or movie_data objects become empty ones, so name then falls back to an empty
     * string and every other field to null.
     */
    fun getMovieDetails(
        server: String,
        username: String,
        password: String,
        streamId: Int
    ): XtreamMovieDetails {

        val response = SeriesApi.request(
            XtreamApi.apiUrl(server, username, password, "get_vod_info&vod_id=$streamId")
        )

        val root = JSONObject(response)

        val info = root.optJSONObject("info") ?: JSONObject()
        val movieData = root.optJSONObject("movie_data") ?: JSONObject()

        // Only the first backdrop is kept. An absent array, or a blank first entry, gives a null
        // backdropUrl.
        val backdropArray = info.optJSONArray("backdrop_path")

        return XtreamMovieDetails(
            name = movieData.optString("name"),
            posterUrl = info.optString("movie_image").takeIf { it.isNotBlank() },
            backdropUrl = backdropArray?.optString(0)?.takeIf { it.isNotBlank() },
            plot = info.optString("plot").takeIf { it.isNotBlank() },
            genre = info.optString("genre").takeIf { it.isNotBlank() },
            rating = info.optString("rating").takeIf { it.isNotBlank() },
            releaseDate = info.optString("releasedate").takeIf { it.isNotBlank() },
            duration = info.optString("duration").takeIf { it.isNotBlank() },
            containerExtension = movieData.optString("container_extension").takeIf { it.isNotBlank() }
        )
    }

    /**
     * Each element must be a JSON object, or getJSONObject throws and the whole list is lost. A
     * missing stream_id reads as 0, and a blank poster or rating reads as null.
     */
    private fun parseMovies(response: String): List<XtreamMovie> {

        val array = JSONArray(response)

        return (0 until array.length()).map { i ->
            val item = array.getJSONObject(i)

            XtreamMovie(
                streamId = item.optInt("stream_id"),
                name = item.optString("name"),
                posterUrl = item.optString("stream_icon").takeIf { it.isNotBlank() },
                rating = item.optString("rating").takeIf { it.isNotBlank() }
            )
        }
    }
}
