/*
 * Checks the movie screens under Robolectric against the StandIn server. MoviesActivity loads
 * categories and a grid, switches category, searches across all movies and opens
 * MovieDetailsActivity. MovieDetailsActivity shows the details and starts PlaybackActivity with
 * the stream's extras. Saved entries in the movie_progress preferences decide whether a Continue
 * button appears, and the tests check what Play and Continue leave there and in continue_watching.
 * Other tests cover the error toasts, answers that arrive after the user has moved on, and
 * MovieAdapter's filter on its own.
 */
package com.example.a961tv

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoviesTest {

    @Test
    fun moviesBrowseByCategorySearchAllAndOpenDetails() {
        signIn()
        val movies = start(MoviesActivity::class.java)
        val categories = movies.findViewById<RecyclerView>(R.id.categoryRecycler)
        val grid = movies.findViewById<RecyclerView>(R.id.movieRecycler)
        val count = movies.findViewById<TextView>(R.id.movieCount)
        val title = movies.findViewById<TextView>(R.id.selectedCategoryTitle)

        waitForText(movies.findViewById(R.id.categoryInfo), "2 categories")
        waitForText(count, "3 movies")
        assertEquals("Drama", title.text.toString())
        assertTrue(rowWith(categories, "Drama").hasFocus())
        // Three titles but five texts: a rating line is shown only for movies that have one, so
        // Winter Light has none.
        waitFor("the grid") { shownTexts(grid).size == 5 }
        assertEquals(listOf("The Long Road", "★ 7.5", "Quiet Harbour", "Winter Light", "★ 6.8"), shownTexts(grid))

        rowWith(categories, "Comedy").performClick()
        waitForText(count, "2 movies")
        assertEquals(listOf("Laugh Track", "★ 6.2", "The Wrong Wedding", "★ 7.1"), shownTexts(grid))

        val search = movies.findViewById<EditText>(R.id.searchInput)
        movies.findViewById<View>(R.id.searchButton).performClick()
        assertEquals("Search all movies", title.text.toString())
        waitForText(count, "5 movies")
        // The count is read without waiting, so the filter applies synchronously; "the " ignores
        // case and surrounding spaces and keeps the two titles that contain it.
        search.setText("the ")
        assertEquals("2 movies", count.text.toString())
        waitFor("the results") { shownTexts(grid) == listOf("The Long Road", "★ 7.5", "The Wrong Wedding", "★ 7.1") }

        // A second click on search leaves search mode and returns to the category that was chosen
        // before it.
        movies.findViewById<View>(R.id.searchButton).performClick()
        waitForText(count, "2 movies")
        assertEquals("Comedy", title.text.toString())

        rowWith(grid, "Laugh Track").performClick()
        assertEquals(204, startedFrom(movies, MovieDetailsActivity::class.java).getIntExtra("stream_id", -1))
    }

    @Test
    fun moviesSayWhenTheServerIsDown() {
        signIn(serverUrl = closedServerUrl())
        start(MoviesActivity::class.java)
        waitForToast("Could not load movie categories")
    }

    /**
     * Starts MovieDetailsActivity for one stream id and runs the looper until the title has text,
     * so callers can read every field.
     */
    private fun details(streamId: Int): MovieDetailsActivity {
        val activity = start(MovieDetailsActivity::class.java) { putExtra("stream_id", streamId) }
        waitFor("the details") { activity.findViewById<TextView>(R.id.movieTitle).text.isNotEmpty() }
        return activity
    }

    @Test
    fun movieDetailsShowTheMovieAndPlayFromTheStart() {
        signIn()
        // Only a position and no duration is stored for 201; the screen still hides Continue, and
        // Play empties movie_progress.
        context.getSharedPreferences("movie_progress", 0).edit().putLong("position_201", 10_000).apply()
        val movie = details(201)

        assertEquals("The Long Road", movie.findViewById<TextView>(R.id.movieTitle).text.toString())
        // Year, star rating and category are joined with spaced bullets; for 202, which has no
        // rating, that part is left out.
        assertEquals("2019   •   ★ 7.5   •   Drama", movie.findViewById<TextView>(R.id.movieMeta).text.toString())
        assertEquals("01:30:00", movie.findViewById<TextView>(R.id.movieDuration).text.toString())
        assertEquals("A driver crosses the country to make peace with her father.", movie.findViewById<TextView>(R.id.moviePlot).text.toString())
        assertEquals(View.GONE, movie.findViewById<View>(R.id.continueButton).visibility)

        movie.findViewById<View>(R.id.playButton).performClick()
        val play = startedFrom(movie, PlaybackActivity::class.java)
        assertEquals(201, play.getIntExtra("stream_id", -1))
        assertEquals("movie", play.getStringExtra("content_type"))
        assertEquals("mkv", play.getStringExtra("container_extension"))
        assertTrue(context.getSharedPreferences("movie_progress", 0).all.isEmpty())
        assertTrue(context.getSharedPreferences("continue_watching", 0).getString("movies", "")!!.contains("\"streamId\":201"))
    }

    @Test
    fun movieDetailsLeaveOutWhatIsMissingAndOfferToContinue() {
        signIn()
        // 5_430_000 of 7_200_000 ms played, that is 1 h 30 min 30 s, which the button shows as
        // 1:30.
        context.getSharedPreferences("movie_progress", 0).edit()
            .putLong("position_202", 5_430_000).putLong("duration_202", 7_200_000).apply()
        val movie = details(202)

        assertEquals("2020   •   Drama", movie.findViewById<TextView>(R.id.movieMeta).text.toString())
        assertEquals("No description available.", movie.findViewById<TextView>(R.id.moviePlot).text.toString())
        val continueButton = movie.findViewById<TextView>(R.id.continueButton)
        assertEquals(View.VISIBLE, continueButton.visibility)
        assertEquals("▶  Continue 1:30", continueButton.text.toString())

        continueButton.performClick()
        assertEquals("mp4", startedFrom(movie, PlaybackActivity::class.java).getStringExtra("container_extension"))
        // Continue keeps the saved position, whereas Play in the previous test cleared it.
        assertEquals(5_430_000, context.getSharedPreferences("movie_progress", 0).getLong("position_202", 0))
        assertEquals("Quiet Harbour", ContinueWatchingManager.getItems(context).single().name)
    }

    @Test
    fun movieDetailsSayWhenTheServerDoesNotKnowTheMovie() {
        signIn()
        start(MovieDetailsActivity::class.java) { putExtra("stream_id", 999) }
        waitForToast("Could not load movie details")
    }

    @Test
    fun answersThatComeTooLateAreDropped() {
        // Any request whose query ends in category_id=10 is held back a second while the test
        // switches to Comedy; the late answer must not replace the Comedy grid or title.
        signIn(serverUrl = slowStandIn("category_id=10"))
        val movies = start(MoviesActivity::class.java)
        val categories = movies.findViewById<RecyclerView>(R.id.categoryRecycler)
        val count = movies.findViewById<TextView>(R.id.movieCount)
        waitFor("the first category's focus") { rowWith(categories, "Drama").hasFocus() }
        rowWith(categories, "Comedy").performClick()
        waitForText(count, "2 movies")
        afterTheSlowAnswer()
        assertEquals("2 movies", count.text.toString())
        assertEquals("Comedy", movies.findViewById<TextView>(R.id.selectedCategoryTitle).text.toString())

        // Details that arrive after the viewer has gone back load no pictures into the closed screen.
        signIn(serverUrl = slowStandIn("vod_id=201"))
        // The screen is created, resumed and torn down while the vod_id=201 request is still held;
        // the test passes if running the late callbacks does not fail.
        controller(MovieDetailsActivity::class.java) { putExtra("stream_id", 201) }.pause().stop().destroy()
        afterTheSlowAnswer()
    }

    @Test
    fun movieFilterIgnoresCaseAndSpacesAndStartsFromTheWholeList() {
        val adapter = MovieAdapter {}
        adapter.submitList(listOf(XtreamMovie(1, "The Matrix Reloaded", null, null), XtreamMovie(2, "Matrix", null, "8"), XtreamMovie(3, "Up", null, null)))
        // Upper case and surrounding spaces still match both Matrix titles; an empty filter brings
        // back all three, so each call filters the full list, not the previous result.
        adapter.filter(" MATRIX ")
        assertEquals(2, adapter.visibleCount())
        adapter.filter("reloaded")
        assertEquals(1, adapter.visibleCount())
        adapter.filter("")
        assertEquals(3, adapter.visibleCount())
    }
}
