/*
 * Shows the home menu as a Leanback vertical grid of three tiles: live TV, movies and series.
 * onCreate configures the grid presenter, then fills the adapter with HomeMenuItem entries drawn
 * by HomeMenuPresenter, then installs the click listener. The listener turns a clicked item's
 * MenuType into the activity to launch. No data is loaded here; each tile only starts another
 * screen.
 */
package com.example.a961tv

import android.content.Intent
import android.os.Bundle
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.VerticalGridPresenter

class MainFragment : VerticalGridSupportFragment() {

    private lateinit var menuAdapter: ArrayObjectAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupUI()
        setupMenu()
        setupClicks()
    }

    /**
     * The presenter uses no zoom on focus and no focus dimming (the false argument). Three columns
     * place the three menu entries in a single row.
     */
    private fun setupUI() {

        val gridPresenter =
            VerticalGridPresenter(
                FocusHighlight.ZOOM_FACTOR_NONE,
                false
            ).apply {
                numberOfColumns = 3
            }

        setGridPresenter(gridPresenter)

        // Clears the fragment's built-in title, so the grid has no heading text.
        title = ""
    }

    /**
     * The order of the add calls is the order of the tiles, from left to right.
     */
    private fun setupMenu() {

        menuAdapter =
            ArrayObjectAdapter(
                HomeMenuPresenter()
            )

        menuAdapter.add(
            HomeMenuItem(
                "LIVE TV",
                "Watch live channels",
                MenuType.LIVE
            )
        )

        menuAdapter.add(
            HomeMenuItem(
                "MOVIES",
                "Browse movies",
                MenuType.MOVIES
            )
        )

        menuAdapter.add(
            HomeMenuItem(
                "SERIES",
                "Browse TV series",
                MenuType.SERIES
            )
        )

        adapter = menuAdapter
    }

    /**
     * Clicks on anything that is not a HomeMenuItem are ignored. Each MenuType maps to exactly one
     * activity, started with the fragment's context.
     */
    private fun setupClicks() {

        onItemViewClickedListener =
            OnItemViewClickedListener { _, item, _, _ ->

                if (item is HomeMenuItem) {

                    when (item.type) {

                        MenuType.LIVE ->
                            startActivity(
                                Intent(
                                    requireContext(),
                                    LiveTvActivity::class.java
                                )
                            )

                        MenuType.MOVIES ->
                            startActivity(
                                Intent(
                                    requireContext(),
                                    MoviesActivity::class.java
                                )
                            )

                        MenuType.SERIES ->
                            startActivity(
                                Intent(
                                    requireContext(),
                                    SeriesActivity::class.java
                                )
                            )
                    }
                }
            }
    }
}
