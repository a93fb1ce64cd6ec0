/*
 * Covers the series side, split into screen tests and tests of SeriesFavoriteManager and SeriesApi
 * run without a screen. SeriesActivity puts a Favorites entry ahead of the server's categories and
 * supports long-press favourites, search and opening details. SeriesDetailsActivity shows seasons,
 * episodes and their saved progress. The screens read the login written by signIn and reach the
 * StandIn server, a closed port, a delayed proxy from slowStandIn or a fixed body from serving.
 * Favourites live in the 961tv_favorites preferences and episode progress in series_progress, both
 * written or read directly here.
 */
package com.example.a961tv

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SeriesTest {

    /**
     * Compared with what SeriesFavoriteManager reads back, so every constructor value must survive
     * storage unchanged.
     */
    private val nightShift = XtreamSeries(301, "Night Shift", null, "20", "8.1")

    @Test
    fun seriesBrowseSearchKeepFavoritesAndOpenDetails() {
        signIn()
        val screen = start(SeriesActivity::class.java)
        val categories = screen.findViewById<RecyclerView>(R.id.categoryRecycler)
        val grid = screen.findViewById<RecyclerView>(R.id.seriesRecycler)
        val count = screen.findViewById<TextView>(R.id.seriesCount)
        val title = screen.findViewById<TextView>(R.id.selectedCategoryTitle)

        waitForText(screen.findViewById(R.id.categoryInfo), "2 categories")
        // The header counts only the server's 2 categories, while the list shows three rows with ★
        // Favorites first, selected at start and empty.
        waitFor("the categories") { shownTexts(categories) == listOf("★ Favorites", "Drama Series", "Documentaries") }
        assertEquals("★ Favorites", title.text.toString())
        assertEquals("0 series", count.text.toString())

        rowWith(categories, "Drama Series").performClick()
        waitForText(count, "2 series")
        // A click on a category moves focus into the grid; Harbour Lights shows no rating line.
        assertTrue(grid.hasFocus())
        assertEquals(listOf("Night Shift", "★ 8.1", "Harbour Lights"), shownTexts(grid))
        // A focused category loads and keeps the focus, so the remote can step through the list.
        rowWith(categories, "Drama Series").requestFocus()
        assertTrue(rowWith(categories, "Drama Series").hasFocus())
        waitForText(count, "2 series")

        // A long press toggles the favourite and confirms with a toast; removing it in the
        // Favorites view empties the grid and the count at once.
        rowWith(grid, "Night Shift").performLongClick()
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast())
        rowWith(categories, "★ Favorites").performClick()
        waitFor("the favourite") { shownTexts(grid) == listOf("Night Shift", "★ 8.1") }
        rowWith(grid, "Night Shift").performLongClick()
        assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast())
        assertEquals("0 series", count.text.toString())

        screen.findViewById<View>(R.id.searchButton).performClick()
        assertEquals("Search all series", title.text.toString())
        waitForText(count, "3 series")
        // Search ignores case, so DEEP matches Deep Forest, and the count is read without waiting.
        screen.findViewById<EditText>(R.id.searchInput).setText("DEEP")
        assertEquals("1 series", count.text.toString())

        rowWith(grid, "Deep Forest").performClick()
        assertEquals(303, startedFrom(screen, SeriesDetailsActivity::class.java).getIntExtra("series_id", -1))
    }

    @Test
    fun seriesSayWhenTheServerIsDown() {
        signIn(serverUrl = closedServerUrl())
        start(SeriesActivity::class.java)
        waitForToast("Could not load series categories")
    }

    @Test
    fun answersThatComeTooLateAreDropped() {
        // The request ending in category_id=20 is held a second while Favorites is chosen, and its
        // late answer must not replace Favorites' 0 series.
        signIn(serverUrl = slowStandIn("category_id=20"))
        val screen = start(SeriesActivity::class.java)
        val categories = screen.findViewById<RecyclerView>(R.id.categoryRecycler)
        val count = screen.findViewById<TextView>(R.id.seriesCount)
        rowWith(categories, "Drama Series").performClick()
        rowWith(categories, "★ Favorites").performClick()
        afterTheSlowAnswer()
        assertEquals("0 series", count.text.toString())

        // Details that arrive after the viewer has gone back load no pictures into the closed screen.
        signIn(serverUrl = slowStandIn("series_id=301"))
        // Torn down while the series_id=301 request is held; running its late callbacks must not
        // fail.
        controller(SeriesDetailsActivity::class.java) { putExtra("series_id", 301) }.pause().stop().destroy()
        afterTheSlowAnswer()
    }

    @Test
    fun seriesDetailsShowSeasonsEpisodesProgressAndPlay() {
        signIn()
        // 75_000 of 150_000 ms played: the row shows Continue 01:15 and a progress bar at 50, that
        // is 75_000 × 100 / 150_000.
        context.getSharedPreferences("series_progress", 0).edit()
            .putLong("position_4001", 75_000).putLong("duration_4001", 150_000).apply()
        val details = start(SeriesDetailsActivity::class.java) { putExtra("series_id", 301) }
        val seasons = details.findViewById<RecyclerView>(R.id.seasonRecycler)
        val episodes = details.findViewById<RecyclerView>(R.id.episodeRecycler)

        waitForText(details.findViewById(R.id.seriesName), "Night Shift")
        // On this screen the rating shows without the star used in the grid.
        assertEquals("2021   •   8.1   •   Drama", details.findViewById<TextView>(R.id.seriesMeta).text.toString())
        assertEquals("Nurses keep a city hospital running through the night.", details.findViewById<TextView>(R.id.seriesPlot).text.toString())
        waitFor("the seasons") { shownTexts(seasons) == listOf("Season 1", "Season 2") }
        waitFor("the episodes") { shownTexts(episodes) == listOf("1. Pilot", "00:02:30", "Continue 01:15", "2. Second Night", "00:01:00") }
        assertEquals(50, rowWith(episodes, "1. Pilot").findViewById<ProgressBar>(R.id.episodeProgress).progress)

        // The click passes the episode's own id, 4002, as stream_id, with the series type and the
        // episode's extension.
        rowWith(episodes, "2. Second Night").performClick()
        val play = startedFrom(details, PlaybackActivity::class.java)
        assertEquals(4002, play.getIntExtra("stream_id", -1))
        assertEquals("series", play.getStringExtra("content_type"))
        assertEquals("mkv", play.getStringExtra("container_extension"))

        // Picking Season 2 replaces the episode list with that season's episodes.
        rowWith(seasons, "Season 2").performClick()
        waitFor("season 2") { shownTexts(episodes) == listOf("1. New Ward", "00:01:00") }
    }

    @Test
    fun seriesFavoritesToggleKeepOrderAndEveryField() {
        val forest = XtreamSeries(303, "Deep Forest", "http://cover", "21", null)
        // toggleFavorite answers true when it adds and false when it removes, and the list keeps
        // the order of adding.
        assertTrue(SeriesFavoriteManager.toggleFavorite(context, nightShift))
        assertTrue(SeriesFavoriteManager.toggleFavorite(context, forest))
        assertEquals(listOf(nightShift, forest), SeriesFavoriteManager.getFavorites(context))

        assertFalse(SeriesFavoriteManager.toggleFavorite(context, nightShift))
        assertEquals(listOf(forest), SeriesFavoriteManager.getFavorites(context))
        // Channel favourites share the file under their own key.
        assertTrue(FavoriteManager.getFavorites(context).isEmpty())

        // Hand-written JSON: the object lacks cover, the fourth field and rating, which come back
        // as null, an empty string and null, and the [] element is skipped.
        context.getSharedPreferences("961tv_favorites", 0).edit()
            .putString("series_favorites", "[{\"seriesId\":302,\"name\":\"Harbour Lights\"},[]]").apply()
        assertEquals(listOf(XtreamSeries(302, "Harbour Lights", null, "", null)), SeriesFavoriteManager.getFavorites(context))
    }

    @Test
    fun seriesDetailsParseEpisodeIdsAndNumbersSkipOddSeasonsAndReadEitherReleaseDate() {
        // serving answers every request with this body, whatever the login or series id passed
        // below.
        val url = serving(
            """{"info":{"name":"Odd","release_date":"2018-02-03","backdrop_path":["http://b"]},
               "episodes":{"2":[{"id":"77","title":"","container_extension":"avi"},{"id":"78","episode_num":5,"title":"Five"}],
                           "specials":[{"id":"99"}]}}"""
        )
        val details = SeriesApi.getSeriesDetails(url, "u", "p", 9)

        assertEquals("2018-02-03", details.releaseDate)
        // backdrop_path is an array, and its one entry becomes backdropUrl.
        assertEquals("http://b", details.backdropUrl)
        assertNull(details.plot)
        // The specials season, whose key is not a number, is left out.
        assertEquals(setOf(2), details.seasons.keys)
        // The string id "77" becomes 77, and with no episode_num and an empty title it comes back
        // as number 1 titled Episode 1; 78 lacks an extension, which becomes an empty string.
        assertEquals(
            listOf(XtreamEpisode(77, 1, "Episode 1", "avi", null, null), XtreamEpisode(78, 5, "Five", "", null, null)),
            details.seasons[2]
        )
        // The StandIn server's record for 301 must also yield a release date, matching the year
        // shown on its details screen.
        assertEquals("2021-03-01", SeriesApi.getSeriesDetails(StandIn.url, "viewer", "secret", 301).releaseDate)
    }
}
