/*
 * Robolectric tests of the home-side screens and the continue-watching store. They cover profile
 * setup, and the home screen's greeting, clock, tiles and continue row. They also cover the
 * profile and settings screens, and how ContinueWatchingManager orders, caps, hides and recovers
 * its entries. saveProgress writes progress straight into movie_progress, so each case controls
 * position and duration exactly.
 */
package com.example.a961tv

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Mode 0 is MODE_PRIVATE. The position_ and duration_ values are in milliseconds, as the 50
     * percent and "Continue 01:30" checks below rely on.
     */
    private fun saveProgress(streamId: Int, position: Long, duration: Long) {
        context.getSharedPreferences("movie_progress", 0).edit()
            .putLong("position_$streamId", position).putLong("duration_$streamId", duration).apply()
    }

    @Test
    fun profileSetupSavesTheNameAndOpensHome() {
        signIn(name = null)
        val setup = start(ProfileSetupActivity::class.java)
        val name = setup.findViewById<EditText>(R.id.nameInput)
        val continueButton = setup.findViewById<Button>(R.id.continueButton)

        // A name of only spaces must be rejected: the screen neither finishes nor starts anything.
        name.setText("   ")
        continueButton.performClick()
        assertFalse(setup.isFinishing)
        assertNull(shadowOf(setup).nextStartedActivity)

        // Surrounding spaces are trimmed before the name is saved.
        name.setText(" Ana ")
        continueButton.performClick()
        assertEquals("Ana", context.getSharedPreferences("user_profile", 0).getString("display_name", null))
        startedFrom(setup, MainActivity::class.java)
        assertTrue(setup.isFinishing)
    }

    @Test
    fun homeGreetsShowsTheTimeAndOpensEachScreen() {
        signIn()
        val home = start(MainActivity::class.java)
        // The test waits for the clock to be filled before matching its HH:MM form.
        waitFor("the clock") { home.findViewById<TextView>(R.id.clockText).text.isNotEmpty() }

        assertEquals("Welcome back Ana", home.findViewById<TextView>(R.id.welcomeText).text.toString())
        assertTrue(home.findViewById<TextView>(R.id.clockText).text.matches(Regex("\\d\\d:\\d\\d")))
        assertTrue(home.findViewById<TextView>(R.id.dateText).text.isNotBlank())
        // With no saved movies, the continue section stays hidden.
        assertEquals(View.GONE, home.findViewById<View>(R.id.continueSection).visibility)

        val tiles = home.findViewById<ViewGroup>(R.id.main_browse_fragment)
        val screens = mapOf(
            "LIVE TV" to LiveTvActivity::class.java,
            "MOVIES" to MoviesActivity::class.java,
            "SERIES" to SeriesActivity::class.java
        )
        waitFor("the tiles") { shownTexts(tiles).containsAll(screens.keys) }
        // Each tile is clicked through the parent of its title text.
        for ((title, screen) in screens) {
            (viewWithText(tiles, title).parent as View).performClick()
            startedFrom(home, screen)
        }
        home.findViewById<View>(R.id.profileButton).performClick()
        startedFrom(home, ProfileActivity::class.java)
        home.findViewById<View>(R.id.settingsButton).performClick()
        startedFrom(home, SettingsActivity::class.java)
    }

    @Test
    fun continueWatchingShowsTheFirstMovieOpensAndRemovesIt() {
        signIn()
        // 202 is saved first and 201 second, so 201 is the newest and leads the row.
        ContinueWatchingManager.saveMovie(context, 202, "Quiet Harbour", null, "mp4")
        ContinueWatchingManager.saveMovie(context, 201, "The Long Road", null, "mkv")
        saveProgress(201, 90_000, 180_000)
        saveProgress(202, 20_000, 60_000)
        val home = start(MainActivity::class.java)
        val row = home.findViewById<RecyclerView>(R.id.continueRecycler)

        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.continueSection).visibility)
        waitFor("the row") { row.childCount == 1 }
        // 90_000 ms of 180_000 gives 50 percent and "Continue 01:30".
        assertEquals(listOf("The Long Road", "Continue 01:30"), shownTexts(row))
        assertEquals(50, row.getChildAt(0).findViewById<ProgressBar>(R.id.continueProgress).progress)

        row.getChildAt(0).performClick()
        assertEquals(201, startedFrom(home, MovieDetailsActivity::class.java).getIntExtra("stream_id", -1))

        // performLongClick returns true because the listener consumes it, and no activity starts.
        // The long press removes 201 and its saved progress, so 202 takes its place.
        assertTrue(row.getChildAt(0).performLongClick())
        assertNull(shadowOf(home).nextStartedActivity)
        waitFor("the next movie") { shownTexts(row).firstOrNull() == "Quiet Harbour" }
        assertEquals(0L, context.getSharedPreferences("movie_progress", 0).getLong("position_201", 0))

        // Removing the last entry hides the whole section.
        row.getChildAt(0).performLongClick()
        assertEquals(View.GONE, home.findViewById<View>(R.id.continueSection).visibility)
    }

    @Test
    fun profileRenamesAndClearsContinueWatching() {
        signIn()
        ContinueWatchingManager.saveMovie(context, 201, "The Long Road", null, "mkv")
        saveProgress(201, 90_000, 180_000)
        // Home is created but left running behind the profile screen, so the later restart shows
        // whether it reloads the name and the row.
        val home = controller(MainActivity::class.java)
        val profile = start(ProfileActivity::class.java)
        val name = profile.findViewById<EditText>(R.id.nameInput)
        assertEquals("Ana", name.text.toString())

        name.setText("Bea")
        profile.findViewById<Button>(R.id.saveNameButton).performClick()
        assertEquals("Name updated", ShadowToast.getTextOfLatestToast())
        profile.findViewById<Button>(R.id.clearContinueButton).performClick()
        assertEquals("Continue Watching cleared", ShadowToast.getTextOfLatestToast())

        // Taking home through stop and restart shows it again, and it must then pick up the new
        // name and the cleared row.
        home.pause().stop().restart().start().resume()
        assertEquals("Welcome back Bea", home.get().findViewById<TextView>(R.id.welcomeText).text.toString())
        assertEquals(View.GONE, home.get().findViewById<View>(R.id.continueSection).visibility)
    }

    @Test
    fun settingsResetsAndChangesThePlaylist() {
        signIn()
        // One entry goes into each favourites store, so the reset is seen to empty both.
        FavoriteManager.toggleFavorite(context, XtreamChannel(101, "World News 24", null, "1"))
        SeriesFavoriteManager.toggleFavorite(context, XtreamSeries(301, "Night Shift", null, "20", "8.1"))
        saveProgress(201, 90_000, 180_000)
        // A series progress key is written directly, to check that the second progress file is
        // cleared too.
        context.getSharedPreferences("series_progress", 0).edit().putLong("position_4001", 30_000).apply()
        val settings = start(SettingsActivity::class.java)

        assertEquals("Server: ${StandIn.url}", settings.findViewById<TextView>(R.id.serverText).text.toString())

        settings.findViewById<Button>(R.id.resetFavoritesButton).performClick()
        assertTrue(FavoriteManager.getFavorites(context).isEmpty())
        assertTrue(SeriesFavoriteManager.getFavorites(context).isEmpty())

        settings.findViewById<Button>(R.id.resetProgressButton).performClick()
        assertTrue(context.getSharedPreferences("movie_progress", 0).all.isEmpty())
        assertTrue(context.getSharedPreferences("series_progress", 0).all.isEmpty())

        settings.findViewById<Button>(R.id.changePlaylistButton).performClick()
        val login = startedFrom(settings, LoginActivity::class.java)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(context.getSharedPreferences("xtream_login", 0).all.isEmpty())
        // With the login gone, the sign-in form shows.
        assertFalse(start(LoginActivity::class.java).isFinishing)
    }

    @Test
    fun continueWatchingKeepsOneEntryPerStreamNewestFirstAndAtMostTwenty() {
        // Saves 22 distinct movies, each at 20_000 of 200_000 ms, so every one is long enough to
        // show.
        for (id in 1..22) {
            ContinueWatchingManager.saveMovie(context, id, "Movie $id", null, "mp4")
            saveProgress(id, 20_000, 200_000)
        }
        // Saving 5 again moves it to the front and replaces its poster instead of adding a second
        // entry.
        ContinueWatchingManager.saveMovie(context, 5, "Movie 5", "http://poster", "mkv")

        val items = ContinueWatchingManager.getItems(context)
        // The order becomes 5, 22, 21 … 6, 4, 3. The cap of 20 drops the oldest two, 1 and 2.
        assertEquals(20, items.size)
        assertEquals(listOf(5, 22, 21), items.take(3).map { it.streamId })
        assertEquals(1, items.count { it.streamId == 5 })
        assertEquals("http://poster", items[0].posterUrl)
        assertFalse(items.any { it.streamId == 1 || it.streamId == 2 })
    }

    @Test
    fun continueWatchingHidesShortOrUnknownProgressButKeepsTheEntry() {
        ContinueWatchingManager.saveMovie(context, 7, "Seven", null, "mp4")
        // 15_000 ms is too short to show, while the later cases show that 16_000 ms is enough.
        saveProgress(7, 15_000, 100_000)
        assertTrue(ContinueWatchingManager.getItems(context).isEmpty())
        // A zero duration hides the entry as unknown progress.
        saveProgress(7, 16_000, 0)
        assertTrue(ContinueWatchingManager.getItems(context).isEmpty())

        saveProgress(7, 16_000, 100_000)
        assertEquals(listOf(7), ContinueWatchingManager.getItems(context).map { it.streamId })

        // removeMovie deletes both the entry and its progress keys, so fresh progress alone does
        // not bring the movie back.
        ContinueWatchingManager.removeMovie(context, 7)
        assertTrue(context.getSharedPreferences("movie_progress", 0).all.isEmpty())
        saveProgress(7, 16_000, 100_000)
        assertTrue(ContinueWatchingManager.getItems(context).isEmpty())
    }

    @Test
    fun continueWatchingReadsMalformedJsonAsFarAsItParses() {
        saveProgress(1, 20_000, 100_000)
        val prefs = context.getSharedPreferences("continue_watching", 0)
        // The first element parses and the number 5 stops the read, leaving only "One".
        prefs.edit().putString("movies", "[{\"streamId\":1,\"name\":\"One\"}, 5]").apply()
        assertEquals(listOf("One"), ContinueWatchingManager.getItems(context).map { it.name })

        // Text that does not parse reads as empty, and saving afterwards still works and replaces
        // it.
        prefs.edit().putString("movies", "not json").apply()
        assertTrue(ContinueWatchingManager.getItems(context).isEmpty())
        ContinueWatchingManager.saveMovie(context, 1, "One again", null, "mp4")
        assertEquals(listOf("One again"), ContinueWatchingManager.getItems(context).map { it.name })
    }
}
