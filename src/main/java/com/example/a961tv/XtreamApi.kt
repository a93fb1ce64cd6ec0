/*
 * Builds player_api.php addresses for live TV calls and parses the JSON answers into categories
 * and channels. MovieApi reuses apiUrl and parseCategories. JSON parse errors are not caught here
 * and reach the caller.
 */
package com.example.a961tv

import org.json.JSONArray

/**
 * Live TV calls of the Xtream player_api.php protocol. Requests go through SeriesApi.request.
 */
object XtreamApi {

    fun getLiveCategories(
        serverUrl: String,
        username: String,
        password: String
    ): List<XtreamCategory> {

        val response = SeriesApi.request(
            apiUrl(serverUrl, username, password, "get_live_categories")
        )

        return parseCategories(response)
    }

    fun getLiveStreams(
        serverUrl: String,
        username: String,
        password: String,
        categoryId: String
    ): List<XtreamChannel> {

        // The category id is encoded because apiUrl appends the action text as given.
        val response = SeriesApi.request(
            apiUrl(serverUrl, username, password, "get_live_streams&category_id=" + SeriesApi.encode(categoryId))
        )

        // The answer must be a JSON array of objects, and any other element throws. A missing
        // stream_id reads as 0, and a blank stream_icon as null.
        val array = JSONArray(response)

        val channels = mutableListOf<XtreamChannel>()

        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)

            channels.add(
                XtreamChannel(
                    streamId = item.optInt("stream_id"),
                    name = item.optString("name"),
                    iconUrl = item.optString("stream_icon").takeIf { it.isNotBlank() },
                    categoryId = item.optString("category_id")
                )
            )
        }

        return channels
    }

    /**
     * The player_api.php address for one action; the action may carry its own parameters.
     */
    internal fun apiUrl(serverUrl: String, username: String, password: String, action: String): String {
        return serverUrl.trimEnd('/') +
            "/player_api.php?username=" + SeriesApi.encode(username) +
            "&password=" + SeriesApi.encode(password) +
            "&action=" + action
    }

    /**
     * Shared by the live and VOD category calls. Absent fields read as empty strings.
     */
    internal fun parseCategories(response: String): List<XtreamCategory> {

        val array = JSONArray(response)

        return (0 until array.length()).map { i ->
            val item = array.getJSONObject(i)

            XtreamCategory(
                categoryId = item.optString("category_id"),
                categoryName = item.optString("category_name")
            )
        }
    }
}
