/*
 * Shows a live TV browser on top of an Xtream-style server. A background thread loads the
 * categories, and a local favorites entry is put in front of them. Focusing or clicking a category
 * fills a three-column channel grid. Clicking a channel opens PlaybackActivity, and long-clicking
 * one toggles it as a favorite. The fields currentCategory and searchOpen are shared between the
 * UI handlers and the network callbacks: callbacks use them to drop stale results and to reapply
 * the search filter.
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

class LiveTvActivity : FragmentActivity() {

    companion object {
        // Id of the local pseudo-category listing the user's favorite channels
        private const val FAVORITES_ID = "__favorites__"
    }

    private lateinit var categoryRecycler: RecyclerView
    private lateinit var channelRecycler: RecyclerView

    private lateinit var selectedCategoryTitle: TextView
    private lateinit var channelCount: TextView
    private lateinit var categoryInfo: TextView
    private lateinit var searchInput: EditText
    private lateinit var searchButton: TextView

    private lateinit var categoryAdapter: LiveCategoryAdapter
    private lateinit var channelAdapter: LiveChannelAdapter

    /**
     * Set at once when a category is chosen; background results compare their own category with it
     * using != and are discarded on a mismatch.
     */
    private var currentCategory: XtreamCategory? = null
    /**
     * When true, the back button closes search instead of finishing, and every newly submitted
     * channel list is filtered by the current query.
     */
    private var searchOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_tv)

        // Views must be bound first because the later setup steps read these lateinit fields;
        // loadCategories runs last since its callback uses both adapters.
        setupViews()
        setupAdapters()
        setupSearch()

        loadCategories()
    }

    private fun setupViews() {
        categoryRecycler = findViewById(R.id.categoryRecycler)
        channelRecycler = findViewById(R.id.channelRecycler)
        selectedCategoryTitle = findViewById(R.id.selectedCategoryTitle)
        channelCount = findViewById(R.id.channelCount)
        categoryInfo = findViewById(R.id.categoryInfo)
        searchInput = findViewById(R.id.searchInput)
        searchButton = findViewById(R.id.searchButton)

        findViewById<TextView>(R.id.backButton).setOnClickListener {
            if (searchOpen) {
                closeSearch()
            } else {
                finish()
            }
        }
    }

    private fun setupAdapters() {
        // Focus alone starts a load, so stepping through categories fires one request per
        // category; the stale check in loadChannels keeps only the latest answer.
        categoryAdapter = LiveCategoryAdapter(
            onCategoryFocused = { category -> loadChannels(category) },
            onCategoryClicked = { category ->
                loadChannels(category)
                channelRecycler.requestFocus()
            }
        )

        categoryRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        categoryRecycler.adapter = categoryAdapter

        // A click passes stream_id and channel_name as extras to PlaybackActivity; a long click
        // toggles the favorite and shows which way it went.
        channelAdapter = LiveChannelAdapter(
            onChannelClicked = { channel ->
                val intent = Intent(this, PlaybackActivity::class.java)
                intent.putExtra("stream_id", channel.streamId)
                intent.putExtra("channel_name", channel.name)
                startActivity(intent)
            },
            onChannelLongClicked = { channel ->
                val added = FavoriteManager.toggleFavorite(this, channel)

                Toast.makeText(
                    this,
                    if (added) "Added to Favorites" else "Removed from Favorites",
                    Toast.LENGTH_SHORT
                ).show()

                if (currentCategory?.categoryId == FAVORITES_ID) {
                    // Rebuilds the favorites grid so a channel removed by the long click
                    // disappears at once.
                    loadFavorites()
                }
            }
        )

        channelRecycler.layoutManager = GridLayoutManager(this, 3)
        channelRecycler.adapter = channelAdapter
    }

    private fun setupSearch() {
        searchButton.setOnClickListener {
            if (searchOpen) {
                closeSearch()
            } else {
                openSearch()
            }
        }

        // Filters on every keystroke and recounts, so the count always matches the visible,
        // filtered list.
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                channelAdapter.filter(s?.toString().orEmpty())
                channelCount.text = "${channelAdapter.visibleCount()} channels"
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    private fun openSearch() {
        searchOpen = true
        searchInput.visibility = View.VISIBLE
        // Starts from fully transparent so the 160 ms fade-in always runs from zero.
        searchInput.alpha = 0f
        searchInput.animate()
            .alpha(1f)
            .setDuration(160)
            .start()

        searchInput.requestFocus()
    }

    private fun closeSearch() {
        searchOpen = false

        // Clearing the text fires the watcher with an empty query before the input is hidden.
        searchInput.setText("")
        searchInput.animate()
            .alpha(0f)
            .setDuration(120)
            .withEndAction {
                // The input is hidden only after the fade ends, so the animation stays visible.
                searchInput.visibility = View.GONE
            }
            .start()

        // Moves focus off the input that is being hidden.
        searchButton.requestFocus()
    }

    private fun loadCategories() {
        // Missing credentials become empty strings and are passed on unchanged.
        val prefs = getSharedPreferences("xtream_login", Context.MODE_PRIVATE)
        val serverUrl = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        // The network call runs off the main thread; every view update goes through runOnUiThread.
        Thread {
            try {
                val apiCategories =
                    XtreamApi.getLiveCategories(serverUrl, username, password)

                val categories = mutableListOf<XtreamCategory>()
                // Favorites sit at index 0, so the info text counts only API categories: 12 from
                // the server give 13 rows but show "12 categories".
                categories.add(XtreamCategory(FAVORITES_ID, "★ Favorites"))
                categories.addAll(apiCategories)

                runOnUiThread {
                    categoryAdapter.submitList(categories)
                    categoryInfo.text = "${apiCategories.size} categories"

                    // Posted so it runs after layout, when the view holder for position 0 exists.
                    categoryRecycler.post {
                        categoryRecycler
                            .findViewHolderForAdapterPosition(0)
                            ?.itemView
                            ?.requestFocus()
                    }

                    // first() is the favorites entry, so the first grid comes from local storage
                    // without a network request.
                    loadChannels(categories.first())
                }
            } catch (e: Exception) {
                // On failure, only a toast is shown and both lists stay as they were.
                runOnUiThread {
                    Toast.makeText(this, "Could not load categories", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }

    private fun loadChannels(category: XtreamCategory) {
        currentCategory = category
        selectedCategoryTitle.text = category.categoryName

        // Favorites are local and load synchronously, so the grid is not dimmed and no thread is
        // started.
        if (category.categoryId == FAVORITES_ID) {
            loadFavorites()
            return
        }

        channelCount.text = "Loading..."
        // Dims the grid to 0.25 while loading; fadeInChannels restores it on success or failure.
        fadeOutChannels()

        val prefs = getSharedPreferences("xtream_login", Context.MODE_PRIVATE)
        val serverUrl = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        Thread {
            try {
                val channels =
                    XtreamApi.getLiveStreams(serverUrl, username, password, category.categoryId)

                runOnUiThread {
                    // An answer for a category left since then is dropped.
                    if (currentCategory != category) return@runOnUiThread
                    channelAdapter.submitList(channels)

                    if (searchOpen) {
                        // Applies the open query to the new list, so the results match the search
                        // text.
                        channelAdapter.filter(searchInput.text.toString())
                    }

                    channelCount.text = "${channelAdapter.visibleCount()} channels"
                    fadeInChannels()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    // A failure for a category the user has already left is ignored, just like a
                    // success.
                    if (currentCategory != category) return@runOnUiThread
                    channelCount.text = "Could not load channels"
                    fadeInChannels()
                }
            }
        }.start()
    }

    private fun loadFavorites() {
        // Also reached from the long-click path, where this resets the title and current category
        // to the favorites entry.
        currentCategory = XtreamCategory(FAVORITES_ID, "★ Favorites")
        selectedCategoryTitle.text = "★ Favorites"

        // Read again on every call, so toggles made since the last load are included.
        val favorites = FavoriteManager.getFavorites(this)

        channelAdapter.submitList(favorites)

        if (searchOpen) {
            channelAdapter.filter(searchInput.text.toString())
        }

        channelCount.text = "${channelAdapter.visibleCount()} channels"
        fadeInChannels()
    }

    /**
     * Dims the grid rather than hiding it, so the old channels stay faintly visible while loading.
     */
    private fun fadeOutChannels() {
        channelRecycler.animate()
            .alpha(0.25f)
            .setDuration(100)
            .start()
    }

    /**
     * Restores full opacity, whether or not the grid was dimmed before.
     */
    private fun fadeInChannels() {
        channelRecycler.animate()
            .alpha(1f)
            .setDuration(180)
            .start()
    }
}
