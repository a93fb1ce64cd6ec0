/*
 * Builds GET URLs for the server's player_api.php endpoint from a base URL, URL-encoded
 * credentials and an action name, downloads the body as text with request, and parses the JSON
 * with org.json into series, category and episode models. Each public call blocks until the
 * download and parse finish, so callers run it off the main thread, as SeriesDetailsActivity does
 * with a plain Thread. Missing JSON fields fall back to opt* defaults, and blank optional strings
 * become null. Network, HTTP and malformed-JSON failures are not caught here; they propagate to
 * the caller.
 */
package com.example.a961tv

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

object SeriesApi {

    /**
     * Sends a single get_series_info request and reads two top-level objects: "info" for the
     * header fields and "episodes", whose keys are season numbers as strings and whose values are
     * arrays of episodes. The result may have an empty seasons map.
     */
    fun getSeriesDetails(
        serverUrl: String,
        username: String,
        password: String,
        seriesId: Int
    ): XtreamSeriesDetails {

        val url = buildString {
            append(serverUrl.trimEnd('/'))
            append("/player_api.php?username=")
            append(encode(username))
            append("&password=")
            append(encode(password))
            append("&action=get_series_info&series_id=")
            append(seriesId)
        }

        val response = request(url)

        // Throws JSONException when the body is not a JSON object, and that aborts the whole call.
        val root = JSONObject(response)

        // A missing "info" becomes an empty object, so name becomes "" and every optional field
        // below becomes null, without null checks.
        val info = root.optJSONObject("info") ?: JSONObject()

        val backdropArray = info.optJSONArray("backdrop_path")

        // Only the first backdrop entry is used; if it is blank the result is null even when later
        // entries are set.
        val backdropUrl =
            if (backdropArray != null && backdropArray.length() > 0)
                backdropArray.optString(0).takeIf { it.isNotBlank() }
            else null

        val seasons = mutableMapOf<Int, List<XtreamEpisode>>()

        val episodesObject = root.optJSONObject("episodes")

        if (episodesObject != null) {

            val seasonKeys = episodesObject.keys()

            while (seasonKeys.hasNext()) {

                val seasonKey = seasonKeys.next()
                // Non-numeric season keys are skipped. Keys such as "1" and "01" both map to
                // season 1, and the one iterated later overwrites the other.
                val seasonNumber = seasonKey.toIntOrNull() ?: continue

                val episodesArray = episodesObject.optJSONArray(seasonKey) ?: continue

                val episodes = mutableListOf<XtreamEpisode>()

                for (i in 0 until episodesArray.length()) {

                    // An element that is not an object throws here and fails the whole details
                    // load, not just this season.
                    val item = episodesArray.getJSONObject(i)

                    val episodeInfo = item.optJSONObject("info")

                    episodes.add(
                        XtreamEpisode(
                            id = item.optInt("id"),
                            episodeNumber = item.optInt("episode_num", i + 1),
                            title = item.optString("title").ifBlank {
                                "Episode ${i + 1}"
                            },
                            containerExtension = item.optString("container_extension", ""),
                            duration = episodeInfo?.optString("duration")?.takeIf { it.isNotBlank() },
                            imageUrl = episodeInfo?.optString("movie_image")?.takeIf { it.isNotBlank() }
                        )
                    )
                }

                seasons[seasonNumber] = episodes
            }
        }

        return XtreamSeriesDetails(
            seriesId = seriesId,
            name = info.optString("name"),
            coverUrl = info.optString("cover").takeIf { it.isNotBlank() },
            backdropUrl = backdropUrl,
            plot = info.optString("plot").takeIf { it.isNotBlank() },
            genre = info.optString("genre").takeIf { it.isNotBlank() },
            rating = info.optString("rating").takeIf { it.isNotBlank() },
            releaseDate = info.optString("releaseDate").takeIf { it.isNotBlank() }
                ?: info.optString("release_date").takeIf { it.isNotBlank() },
            seasons = seasons
        )
    }

    /**
     * This endpoint returns a top-level JSON array, so JSONArray throws if the server answers with
     * an object, for example an error object.
     */
    fun getSeriesCategories(
        serverUrl: String,
        username: String,
        password: String
    ): List<XtreamCategory> {

        val url = buildString {
            append(serverUrl.trimEnd('/'))
            append("/player_api.php?username=")
            append(encode(username))
            append("&password=")
            append(encode(password))
            append("&action=get_series_categories")
        }

        val response = request(url)
        val array = JSONArray(response)

        val categories = mutableListOf<XtreamCategory>()

        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)

            categories.add(
                XtreamCategory(
                    categoryId = item.optString("category_id"),
                    categoryName = item.optString("category_name")
                )
            )
        }

        return categories
    }

    fun getSeries(
        serverUrl: String,
        username: String,
        password: String,
        categoryId: String
    ): List<XtreamSeries> {

        val url = buildString {
            append(serverUrl.trimEnd('/'))
            append("/player_api.php?username=")
            append(encode(username))
            append("&password=")
            append(encode(password))
            append("&action=get_series&category_id=")
            // The category id is encoded like the credentials, because it is inserted into the
            // query string as free text.
            append(encode(categoryId))
        }

        return parseSeries(request(url))
    }

    fun getAllSeries(
        serverUrl: String,
        username: String,
        password: String
    ): List<XtreamSeries> {

        val url = buildString {
            append(serverUrl.trimEnd('/'))
            append("/player_api.php?username=")
            append(encode(username))
            append("&password=")
            append(encode(password))
            append("&action=get_series")
        }

        return parseSeries(request(url))
    }

    /**
     * Used by both getSeries and getAllSeries, which differ only in the category_id filter. A
     * missing series_id becomes 0, and "cover" is mapped to posterUrl.
     */
    private fun parseSeries(response: String): List<XtreamSeries> {

        val array = JSONArray(response)

        val series = mutableListOf<XtreamSeries>()

        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)

            series.add(
                XtreamSeries(
                    seriesId = item.optInt("series_id"),
                    name = item.optString("name"),
                    posterUrl = item.optString("cover").takeIf { it.isNotBlank() },
                    categoryId = item.optString("category_id"),
                    rating = item.optString("rating").takeIf { it.isNotBlank() }
                )
            )
        }

        return series
    }

    /**
     * Uses form encoding: a space becomes "+" and "&" becomes "%26", so a password containing "&"
     * cannot split the query.
     */
    internal fun encode(value: String): String {
        return URLEncoder.encode(value, "UTF-8")
    }

    /**
     * Performs a blocking GET with a 10 s connect timeout and a 15 s read timeout, then reads the
     * whole body as one UTF-8 string. For HTTP error statuses, inputStream throws an IOException.
     * Android also throws if this runs on the main thread.
     */
    internal fun request(urlString: String): String {

        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection

        connection.requestMethod = "GET"
        connection.connectTimeout = 10000
        connection.readTimeout = 15000

        return try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
