/*
 * Robolectric tests of the live TV screens and their helpers. They cover browsing, searching,
 * playing and favouriting in LiveTvActivity, and answers that arrive late or fail. They also cover
 * the category grid leading to ChannelListActivity, and FavoriteManager and LiveChannelAdapter on
 * their own.
 */
package com.example.a961tv

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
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
class LiveTvTest {

    /**
     * Used both as UI data and as the expected value of parsed favourites, so the data-class
     * equality compares all four fields.
     */
    private val news = XtreamChannel(101, "World News 24", null, "1")

    @Test
    fun liveTvBrowsesSearchesPlaysAndKeepsFavorites() {
        signIn()
        val live = start(LiveTvActivity::class.java)
        val categories = live.findViewById<RecyclerView>(R.id.categoryRecycler)
        val channels = live.findViewById<RecyclerView>(R.id.channelRecycler)
        val count = live.findViewById<TextView>(R.id.channelCount)
        val title = live.findViewById<TextView>(R.id.selectedCategoryTitle)

        // The info line counts the server's three categories. The list adds ★ Favorites first,
        // which is the selection at start and is empty.
        waitForText(live.findViewById(R.id.categoryInfo), "3 categories")
        waitFor("the categories") { shownTexts(categories) == listOf("★ Favorites", "News", "Sports", "Local") }
        assertEquals("★ Favorites", title.text.toString())
        assertEquals("0 channels", count.text.toString())

        rowWith(categories, "News").performClick()
        waitForText(count, "3 channels")
        assertEquals("News", title.text.toString())
        assertEquals(listOf("World News 24", "Business Today", "Weather Watch"), shownTexts(channels))

        val search = live.findViewById<EditText>(R.id.searchInput)
        live.findViewById<View>(R.id.searchButton).performClick()
        assertEquals(View.VISIBLE, search.visibility)
        // Case and surrounding spaces are ignored. The count updates at once, while the grid has
        // to be waited for.
        search.setText("  NEWS ")
        assertEquals("1 channels", count.text.toString())
        waitFor("the filtered grid") { shownTexts(channels) == listOf("World News 24") }
        // With the search open, Back clears it and restores the full category instead of leaving
        // the screen.
        live.findViewById<View>(R.id.backButton).performClick()
        assertFalse(live.isFinishing)
        assertEquals("", search.text.toString())
        assertEquals("3 channels", count.text.toString())

        rowWith(channels, "World News 24").performClick()
        assertEquals(101, startedFrom(live, PlaybackActivity::class.java).getIntExtra("stream_id", -1))

        // A long press toggles the favourite, and the Favorites category then lists it. A second
        // long press there removes it and drops the count to zero at once.
        rowWith(channels, "Business Today").performLongClick()
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast())
        rowWith(categories, "★ Favorites").performClick()
        waitFor("the favourite") { shownTexts(channels) == listOf("Business Today") }
        rowWith(channels, "Business Today").performLongClick()
        assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast())
        assertEquals("0 channels", count.text.toString())

        // With no search open, Back finishes the screen.
        live.findViewById<View>(R.id.backButton).performClick()
        assertTrue(live.isFinishing)
    }

    @Test
    fun liveTvSaysWhenTheServerIsDown() {
        // A server that refuses the connection must produce the categories toast.
        signIn(serverUrl = closedServerUrl())
        start(LiveTvActivity::class.java)
        waitForToast("Could not load categories")
    }

    @Test
    fun answersThatComeTooLateAreDropped() {
        // Category 1 (News) answers slowly, so Sports, clicked after it, answers first. The late
        // News answer must not overwrite Sports' two channels.
        signIn(serverUrl = slowStandIn("category_id=1"))
        val live = start(LiveTvActivity::class.java)
        val categories = live.findViewById<RecyclerView>(R.id.categoryRecycler)
        val count = live.findViewById<TextView>(R.id.channelCount)
        rowWith(categories, "News").performClick()
        rowWith(categories, "Sports").performClick()
        waitForText(count, "2 channels")
        afterTheSlowAnswer()
        assertEquals("2 channels", count.text.toString())
        assertEquals("Sports", live.findViewById<TextView>(R.id.selectedCategoryTitle).text.toString())

        // A failure after the viewer has left the categories grid shows nothing, and does not crash.
        signIn(password = "wrong", serverUrl = slowStandIn("get_live_categories"))
        // Toasts are reset so that a toast from the earlier part cannot be mistaken for one from
        // the late failure.
        ShadowToast.reset()
        // The activity is taken through to destroy before the slow categories answer arrives.
        controller(LiveCategoriesActivity::class.java).pause().stop().destroy()
        afterTheSlowAnswer()
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun liveCategoriesGridOpensAChannelListThatPlays() {
        signIn()
        val grid = start(LiveCategoriesActivity::class.java)
        val container = grid.findViewById<ViewGroup>(R.id.live_categories_container)
        waitFor("the categories") { shownTexts(container).containsAll(listOf("News", "Sports", "Local")) }

        (viewWithText(container, "Sports").parent as View).performClick()
        // Sports has category id "2" in the server's list.
        val opened = startedFrom(grid, ChannelListActivity::class.java)
        assertEquals("2", opened.getStringExtra("category_id"))

        // The list screen is started with the same extras the grid put in its intent.
        val list = start(ChannelListActivity::class.java) { putExtras(opened) }
        assertEquals("Sports", list.findViewById<TextView>(R.id.title).text.toString())
        val channels = list.findViewById<RecyclerView>(R.id.channelRecycler)
        rowWith(channels, "Goal Replay").performClick()
        assertEquals(105, startedFrom(list, PlaybackActivity::class.java).getIntExtra("stream_id", -1))
        // Channels keep the server's order.
        assertEquals(listOf("Sports Arena", "Goal Replay"), shownTexts(channels))
    }

    @Test
    fun favoritesAppendRemoveAndKeepTheirOrder() {
        val weather = XtreamChannel(103, "Weather Watch", "http://icon", "1")
        // Each new channel is appended, and the call returns true.
        assertTrue(FavoriteManager.toggleFavorite(context, news))
        assertTrue(FavoriteManager.toggleFavorite(context, weather))
        assertTrue(FavoriteManager.toggleFavorite(context, XtreamChannel(104, "Sports Arena", null, "2")))
        assertEquals(listOf(101, 103, 104), FavoriteManager.getFavorites(context).map { it.streamId })
        assertEquals(weather, FavoriteManager.getFavorites(context)[1])

        // Matching is by streamId only, so a renamed copy of news still removes it and returns
        // false.
        assertFalse(FavoriteManager.toggleFavorite(context, news.copy(name = "Renamed")))
        assertEquals(listOf(103, 104), FavoriteManager.getFavorites(context).map { it.streamId })
        assertTrue(FavoriteManager.isFavorite(context, 103))
        assertFalse(FavoriteManager.isFavorite(context, 101))
    }

    @Test
    fun favoritesReadMalformedJsonAsFarAsItParses() {
        val prefs = context.getSharedPreferences("961tv_favorites", 0)
        // The second element is a string, not an object, so reading stops after the first
        // favourite.
        prefs.edit().putString("live_favorites", "[{\"streamId\":101,\"name\":\"World News 24\",\"categoryId\":\"1\"},\"x\"]").apply()
        assertEquals(listOf(news), FavoriteManager.getFavorites(context))
        // "{" does not parse at all, giving no favourites, and toggling afterwards still adds and
        // saves.
        prefs.edit().putString("live_favorites", "{").apply()
        assertTrue(FavoriteManager.getFavorites(context).isEmpty())
        assertTrue(FavoriteManager.toggleFavorite(context, news))
    }

    @Test
    fun channelFilterIgnoresCaseAndSpacesAndStartsFromTheWholeList() {
        // Empty callbacks are enough, since only filtering is checked.
        val adapter = LiveChannelAdapter({}, {})
        adapter.submitList(listOf(news, XtreamChannel(106, "City News Local", null, "3"), XtreamChannel(107, "Harbour Cam", null, "3")))
        adapter.filter(" NEWS ")
        assertEquals(2, adapter.visibleCount())
        // "news local" matches only as one run of text inside "City News Local", giving 1.
        adapter.filter("news local")
        assertEquals(1, adapter.visibleCount())
        // Each filter starts from the full list. "a" finds City News Local and Harbour Cam, even
        // though the previous filter had left only one channel.
        adapter.filter("a")
        assertEquals(2, adapter.visibleCount())
        // Blank text clears the filter and shows all three channels.
        adapter.filter("  ")
        assertEquals(3, adapter.visibleCount())
    }
}
