/*
 * Shows a two-pane browser with series categories in a vertical list and the series of the chosen
 * one in a four-column grid, plus a search mode over every series. onCreate binds views, builds
 * both adapters, wires search and then loads categories on a worker thread, putting a local
 * favorites entry first and opening it. Focusing or clicking a category calls loadSeries, which
 * shows stored favorites at once or fetches from the server on a new thread and posts the result
 * back only if it still applies. Search mode, tracked in searchOpen, stops category loads from
 * reaching the grid and filters a full series list that is cached after its first successful
 * fetch; closing search reloads the current category.
 */
package com.example.a961tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SeriesActivity : FragmentActivity() {

    companion object {
        // Id of the local pseudo-category listing the user's favorite series
        private const val FAVORITES_ID = "__series_favorites__"
    }

    private lateinit var categoryRecycler: RecyclerView
    private lateinit var seriesRecycler: RecyclerView

    private lateinit var categoryInfo: TextView
    private lateinit var selectedCategoryTitle: TextView
    private lateinit var seriesCount: TextView
    private lateinit var searchButton: TextView
    private lateinit var searchInput: EditText

    private lateinit var categoryAdapter: SeriesCategoryAdapter
    private lateinit var seriesAdapter: SeriesAdapter

    /**
     * Set by loadSeries even while search is open. Each fetch compares it with the category it
     * started for to drop stale results, and closeSearch reloads it.
     */
    private var currentCategory: XtreamCategory? = null
    /**
     * Decides whether category focus reloads the grid, whether typing filters, and which
     * asynchronous results may replace the grid.
     */
    private var searchOpen = false

    /**
     * Stays null until getAllSeries succeeds. It is written on the worker thread and read by
     * openSearch on the UI thread.
     */
    private var allSeries: List<XtreamSeries>? = null
    /**
     * Stops a second full fetch from starting while one runs. It is cleared on both success and
     * failure, so a later openSearch can retry after a failure.
     */
    private var loadingAllSeries = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series)

        // Views must be bound before adapters and listeners use them. loadCategories comes last
        // because its callback fills the adapters.
        setupViews()
        setupAdapters()
        setupSearch()
        loadCategories()
    }

    private fun setupViews() {
        categoryRecycler = findViewById(R.id.categoryRecycler)
        seriesRecycler = findViewById(R.id.seriesRecycler)

        categoryInfo = findViewById(R.id.categoryInfo)
        selectedCategoryTitle = findViewById(R.id.selectedCategoryTitle)
        seriesCount = findViewById(R.id.seriesCount)
        searchButton = findViewById(R.id.searchButton)
        searchInput = findViewById(R.id.searchInput)

        val backButton = findViewById<TextView>(R.id.backButton)
        backButton.setOnClickListener {
            // While search is open, Back leaves search mode instead of closing the screen.
            if (searchOpen) closeSearch() else finish()
        }
    }

    private fun setupAdapters() {
        categoryAdapter = SeriesCategoryAdapter(
            onFocused = { category ->
                if (!searchOpen) loadSeries(category)
            },
            onClicked = { category ->
                if (!searchOpen) {
                    // Focus alone already loads the category, so moving through the list previews
                    // each one. A click also moves focus into the grid.
                    loadSeries(category)
                    seriesRecycler.requestFocus()
                }
            }
        )

        categoryRecycler.layoutManager = LinearLayoutManager(this)
        categoryRecycler.adapter = categoryAdapter

        seriesAdapter = SeriesAdapter(
            onClicked = { series ->
                val intent = Intent(this, SeriesDetailsActivity::class.java)
                intent.putExtra("series_id", series.seriesId)
                startActivity(intent)
            },
            onLongClicked = { series ->
                val added = SeriesFavoriteManager.toggleFavorite(this, series)

                Toast.makeText(
                    this,
                    if (added) "Added to Favorites" else "Removed from Favorites",
                    Toast.LENGTH_SHORT
                ).show()

                if (!searchOpen && currentCategory?.categoryId == FAVORITES_ID) {
                    // Only the favorites view is rebuilt, so a removed series disappears at once.
                    // Other categories and search results keep showing it.
                    loadFavorites()
                }
            }
        )

        seriesRecycler.layoutManager = GridLayoutManager(this, 4)
        seriesRecycler.adapter = seriesAdapter
    }

    private fun setupSearch() {
        searchButton.setOnClickListener {
            if (searchOpen) closeSearch() else openSearch()
        }

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // closeSearch clears the field after setting searchOpen to false, so this guard
                // keeps that clear from filtering the list.
                if (!searchOpen) return
                val query = s?.toString().orEmpty()
                seriesAdapter.filter(query)
                seriesCount.text = "${seriesAdapter.visibleCount()} series"
            }
        })
    }

    private fun openSearch() {
        searchOpen = true
        selectedCategoryTitle.text = "Search all series"
        searchInput.visibility = View.VISIBLE

        // Resetting alpha makes the fade start from transparent every time search opens.
        searchInput.alpha = 0f
        searchInput.animate()
            .alpha(1f)
            .setDuration(160)
            .start()

        val cached = allSeries
        if (cached != null) {
            seriesAdapter.submitList(cached)
            // Reapplies the field's current text so the grid and count match it as soon as the
            // cached list is shown.
            seriesAdapter.filter(searchInput.text.toString())
            seriesCount.text = "${seriesAdapter.visibleCount()} series"
            // A category load that dimmed the grid may still be running; its result is dropped.
            seriesRecycler.animate().alpha(1f).setDuration(180).start()
        } else {
            // If a full fetch is already running, this returns at once, and that fetch fills the
            // grid when it finishes, because it checks searchOpen only at delivery.
            loadAllSeries()
        }

        searchInput.requestFocus()
    }

    private fun closeSearch() {
        searchOpen = false
        // This runs after searchOpen is false, so the text watcher ignores it.
        searchInput.setText("")

        searchInput.animate()
            .alpha(0f)
            .setDuration(120)
            .withEndAction {
                // Hidden only after the fade ends. GONE also frees its layout space.
                searchInput.visibility = View.GONE
            }
            .start()

        // Restores the last category, including one focused during search. If categories never
        // loaded, the grid keeps the search results.
        currentCategory?.let { loadSeries(it) }
        searchButton.requestFocus()
    }

    private fun loadCategories() {
        // Missing keys become empty strings and are passed on as they are.
        val prefs = getSharedPreferences("xtream_login", MODE_PRIVATE)
        val serverUrl = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        Thread {
            try {
                val categories = SeriesApi.getSeriesCategories(serverUrl, username, password)
                val finalList = ArrayList<XtreamCategory>()

                // The favorites entry is always first and is not counted. For example, 12 server
                // categories give a 13-row list labelled "12 categories".
                finalList.add(XtreamCategory(FAVORITES_ID, "★ Favorites"))
                finalList.addAll(categories)

                runOnUiThread {
                    categoryAdapter.submitList(finalList)
                    categoryInfo.text = "${categories.size} categories"

                    if (finalList.isNotEmpty()) {
                        // Posting waits until the list has laid out its new rows. Before that, the
                        // view holder at position 0 is null.
                        categoryRecycler.post {
                            categoryRecycler.findViewHolderForAdapterPosition(0)
                                ?.itemView
                                ?.requestFocus()
                        }

                        // The first entry is favorites, so the screen opens on locally stored
                        // series without waiting on the network.
                        loadSeries(finalList.first())
                    }
                }
            } catch (e: Exception) {
                // Any failure, including in SeriesApi, ends with this message. The list stays
                // empty and there is no retry.
                runOnUiThread {
                    Toast.makeText(
                        this,
                        "Could not load series categories",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }.start()
    }

    private fun loadFavorites() {
        selectedCategoryTitle.text = "★ Favorites"

        // Read synchronously on the UI thread. No network is involved.
        val favorites = SeriesFavoriteManager.getFavorites(this)
        seriesAdapter.submitList(favorites)

        seriesCount.text = "${seriesAdapter.visibleCount()} series"
        // Restores full opacity in case a category fetch dimmed the grid. That fetch's result is
        // later dropped, because currentCategory has changed.
        seriesRecycler.animate().alpha(1f).setDuration(180).start()
    }

    private fun loadSeries(category: XtreamCategory) {
        // Recorded before the search check, so a category focused during search is the one
        // closeSearch restores.
        currentCategory = category

        if (searchOpen) return

        // Favorites skip the dimming and the network fetch.
        if (category.categoryId == FAVORITES_ID) {
            loadFavorites()
            return
        }

        selectedCategoryTitle.text = category.categoryName
        seriesCount.text = "Loading..."

        // Dimming is the loading cue. Every path that still applies brings alpha back to 1.
        seriesRecycler.animate()
            .alpha(0.25f)
            .setDuration(100)
            .start()

        val prefs = getSharedPreferences("xtream_login", MODE_PRIVATE)
        val serverUrl = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        // Each call starts its own thread and none are cancelled. Overlapping fetches are sorted
        // out by the check below.
        Thread {
            try {
                val series = SeriesApi.getSeries(
                    serverUrl = serverUrl,
                    username = username,
                    password = password,
                    categoryId = category.categoryId
                )

                runOnUiThread {
                    // A category fetch that finishes after search opened, or after another category
                    // was chosen, is dropped, so it cannot replace the search results or that
                    // category. A category chosen during search is still kept in currentCategory,
                    // so closing search reloads it.
                    if (searchOpen || currentCategory != category) return@runOnUiThread

                    seriesAdapter.submitList(series)
                    seriesCount.text = "${seriesAdapter.visibleCount()} series"

                    seriesRecycler.animate()
                        .alpha(1f)
                        .setDuration(180)
                        .start()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    // If search is open, the failure is not shown because the grid holds search
                    // results; nor is a failure of a category left since then.
                    if (searchOpen || currentCategory != category) return@runOnUiThread

                    seriesCount.text = "Could not load series"
                    seriesRecycler.animate()
                        .alpha(1f)
                        .setDuration(180)
                        .start()
                }
            }
        }.start()
    }

    private fun loadAllSeries() {
        // A repeated openSearch during loading does not start another fetch.
        if (loadingAllSeries) return
        loadingAllSeries = true

        selectedCategoryTitle.text = "Search all series"
        seriesCount.text = "Loading all series..."

        seriesRecycler.animate()
            .alpha(0.35f)
            .setDuration(100)
            .start()

        val prefs = getSharedPreferences("xtream_login", MODE_PRIVATE)
        val serverUrl = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        Thread {
            try {
                val series = SeriesApi.getAllSeries(
                    serverUrl = serverUrl,
                    username = username,
                    password = password
                )

                // Cached even if search has been closed, so the next openSearch shows the list
                // without another fetch.
                allSeries = series
                loadingAllSeries = false

                runOnUiThread {
                    // With search closed, the result is only cached and the category grid stays as
                    // it is.
                    if (!searchOpen) return@runOnUiThread

                    seriesAdapter.submitList(series)
                    // Applies text typed during loading, which until now filtered the old list.
                    seriesAdapter.filter(searchInput.text.toString())
                    seriesCount.text = "${seriesAdapter.visibleCount()} series"

                    seriesRecycler.animate()
                        .alpha(1f)
                        .setDuration(180)
                        .start()
                }
            } catch (e: Exception) {
                // allSeries stays null, so the next openSearch fetches again.
                loadingAllSeries = false

                runOnUiThread {
                    // The failure is shown only while search is still open.
                    if (searchOpen) {
                        seriesCount.text = "Could not load all series"
                        seriesRecycler.animate()
                            .alpha(1f)
                            .setDuration(180)
                            .start()
                    }
                }
            }
        }.start()
    }
}
