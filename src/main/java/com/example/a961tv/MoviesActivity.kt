/*
 * Shows a movie browser where a vertical category list drives a four-column movie grid, with a
 * search mode that replaces the grid's contents with the whole catalogue. Each selection or search
 * opening starts a plain Thread that reads login values from the "xtream_login" preferences, calls
 * MovieApi, and posts the result back with runOnUiThread. The state shared between callbacks is
 * currentCategory, searchOpen and the allMovies cache, and every posted result checks it to
 * discard answers that arrive too late. onCreate must bind views and build adapters before
 * loadCategories, because its callback submits to categoryAdapter and calls loadMovies.
 */
package com.example.a961tv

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

class MoviesActivity : FragmentActivity() {

    private lateinit var categoryRecycler: RecyclerView
    private lateinit var movieRecycler: RecyclerView
    private lateinit var selectedCategoryTitle: TextView
    private lateinit var movieCount: TextView
    private lateinit var categoryInfo: TextView
    private lateinit var searchInput: EditText
    private lateinit var searchButton: TextView

    private lateinit var categoryAdapter: SeriesCategoryAdapter
    private lateinit var movieAdapter: MovieAdapter

    /**
     * Last category chosen; closeSearch restores it, and each category response is compared
     * against it to drop stale results.
     */
    private var currentCategory: XtreamCategory? = null
    /**
     * True from openSearch until closeSearch; it blocks category loads and text filtering, and it
     * gates the UI updates of all three loaders.
     */
    private var searchOpen = false
    /**
     * Full catalogue, cached after the first successful loadAllMovies and written from the worker
     * thread; it stays null after a failure, so reopening search fetches again.
     */
    private var allMovies: List<XtreamMovie>? = null
    /**
     * Stops a second full fetch when search is reopened while the first is still running; both the
     * success and the failure paths reset it.
     */
    private var loadingAllMovies = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movies)

        setupViews()
        setupAdapters()
        setupSearch()
        loadCategories()
    }

    private fun setupViews() {
        categoryRecycler = findViewById(R.id.categoryRecycler)
        movieRecycler = findViewById(R.id.movieRecycler)
        selectedCategoryTitle = findViewById(R.id.selectedCategoryTitle)
        movieCount = findViewById(R.id.movieCount)
        categoryInfo = findViewById(R.id.categoryInfo)
        searchInput = findViewById(R.id.searchInput)
        searchButton = findViewById(R.id.searchButton)

        // Back closes search first and finishes the activity only when search is already closed.
        findViewById<TextView>(R.id.backButton).setOnClickListener {
            if (searchOpen) {
                closeSearch()
            } else {
                finish()
            }
        }
    }

    private fun setupAdapters() {
        categoryAdapter = SeriesCategoryAdapter(
            { category ->
                // While searching, category selection must not replace the search results
                if (!searchOpen) {
                    loadMovies(category)
                }
            },
            { category ->
                if (!searchOpen) {
                    loadMovies(category)
                    movieRecycler.requestFocus()
                }
            }
        )

        categoryRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        categoryRecycler.adapter = categoryAdapter

        // Only the streamId is passed on, under the "stream_id" extra.
        movieAdapter = MovieAdapter { movie ->
            val intent = Intent(this, MovieDetailsActivity::class.java)
            intent.putExtra("stream_id", movie.streamId)
            startActivity(intent)
        }

        movieRecycler.layoutManager = GridLayoutManager(this, 4)
        movieRecycler.adapter = movieAdapter
    }

    private fun setupSearch() {
        searchButton.setOnClickListener {
            if (searchOpen) {
                closeSearch()
            } else {
                openSearch()
            }
        }

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // closeSearch clears the flag before calling setText(""), so clearing the field
                // never filters the restored category list.
                if (!searchOpen) return

                movieAdapter.filter(s?.toString().orEmpty())
                // The count reflects filtered rows, so typing that narrows 300 movies to 12 shows
                // "12 movies".
                movieCount.text = "${movieAdapter.visibleCount()} movies"
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    private fun openSearch() {
        searchOpen = true
        selectedCategoryTitle.text = "Search all movies"
        searchInput.visibility = View.VISIBLE
        // Alpha is reset to 0 so the fade-in always starts from invisible, even if a previous
        // fade-out did not finish.
        searchInput.alpha = 0f
        searchInput.animate().alpha(1f).setDuration(160).start()

        val cached = allMovies
        if (cached != null) {
            movieAdapter.submitList(cached)
            // Reapplies whatever text is already in the field to the full list.
            movieAdapter.filter(searchInput.text.toString())
            movieCount.text = "${movieAdapter.visibleCount()} movies"
            // A category load that dimmed the grid may still be running; its result is dropped.
            movieRecycler.animate().alpha(1f).setDuration(180).start()
        } else {
            // On the first open, or after a failed fetch, the catalogue is loaded; its result is
            // shown only if search is still open when it arrives.
            loadAllMovies()
        }

        searchInput.requestFocus()
    }

    private fun closeSearch() {
        searchOpen = false

        searchInput.setText("")
        searchInput.animate()
            .alpha(0f)
            .setDuration(120)
            .withEndAction {
                searchInput.visibility = View.GONE
            }
            .start()

        // If no category was ever loaded, for example because the categories failed, the grid
        // keeps showing the search list.
        currentCategory?.let { loadMovies(it) }
        searchButton.requestFocus()
    }

    private fun loadCategories() {
        // Missing preference values become empty strings, and the request is still made with them.
        val prefs = getSharedPreferences("xtream_login", MODE_PRIVATE)
        val server = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        Thread {
            try {
                val categories = MovieApi.getMovieCategories(server, username, password)

                runOnUiThread {
                    categoryAdapter.submitList(categories)
                    categoryInfo.text = "${categories.size} categories"

                    if (categories.isNotEmpty()) {
                        // Focus is posted so it runs after the list has laid out row 0; before
                        // layout the view holder is null and the safe call skips the request.
                        categoryRecycler.post {
                            categoryRecycler.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                        }
                        // The first category is loaded automatically so the grid is not empty on
                        // entry.
                        loadMovies(categories.first())
                    }
                }
            } catch (e: Exception) {
                // On failure only a toast appears; the category list stays empty and no movies are
                // requested.
                runOnUiThread {
                    Toast.makeText(this, "Could not load movie categories", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }

    private fun loadMovies(category: XtreamCategory) {
        // The category is recorded before the search check, so it remains the one closeSearch
        // reloads.
        currentCategory = category
        if (searchOpen) return

        selectedCategoryTitle.text = category.categoryName
        movieCount.text = "Loading..."
        // The grid is dimmed while loading and brought back to full alpha by whichever outcome
        // matches the current category.
        movieRecycler.animate().alpha(0.25f).setDuration(100).start()

        val prefs = getSharedPreferences("xtream_login", MODE_PRIVATE)
        val server = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        Thread {
            try {
                val movies = MovieApi.getMovies(server, username, password, category.categoryId)

                runOnUiThread {
                    // Search may have opened, or another category been chosen, while this request
                    // was running. Dropping the result keeps the search list or that category on
                    // screen.
                    if (searchOpen || currentCategory != category) return@runOnUiThread

                    movieAdapter.submitList(movies)
                    movieCount.text = "${movieAdapter.visibleCount()} movies"
                    movieRecycler.animate().alpha(1f).setDuration(180).start()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    // The same staleness check applies to failures, so an old request cannot
                    // overwrite the count of a newer category or of the search.
                    if (!searchOpen && currentCategory == category) {
                        movieCount.text = "Could not load movies"
                        movieRecycler.animate().alpha(1f).setDuration(180).start()
                    }
                }
            }
        }.start()
    }

    private fun loadAllMovies() {
        if (loadingAllMovies) return
        loadingAllMovies = true

        selectedCategoryTitle.text = "Search all movies"
        movieCount.text = "Loading all movies..."
        movieRecycler.animate().alpha(0.35f).setDuration(100).start()

        val prefs = getSharedPreferences("xtream_login", MODE_PRIVATE)
        val server = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        Thread {
            try {
                val movies = MovieApi.getAllMovies(server, username, password)
                // The cache is written before posting to the UI, so it is kept even if search
                // closed meanwhile, and the next openSearch uses it without another fetch.
                allMovies = movies
                loadingAllMovies = false

                runOnUiThread {
                    // If search was closed, the result is not shown, because the category list is
                    // on screen again.
                    if (!searchOpen) return@runOnUiThread

                    movieAdapter.submitList(movies)
                    movieAdapter.filter(searchInput.text.toString())
                    movieCount.text = "${movieAdapter.visibleCount()} movies"
                    movieRecycler.animate().alpha(1f).setDuration(180).start()
                }
            } catch (e: Exception) {
                // allMovies stays null here, so the next openSearch retries the full fetch.
                loadingAllMovies = false
                runOnUiThread {
                    if (searchOpen) {
                        movieCount.text = "Could not load all movies"
                        movieRecycler.animate().alpha(1f).setDuration(180).start()
                    }
                }
            }
        }.start()
    }
}
