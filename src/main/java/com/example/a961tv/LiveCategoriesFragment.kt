/*
 * Shows Live TV categories in a one-column Leanback grid and opens ChannelListActivity for the
 * clicked category. onCreate sets up the grid and adapter before loading starts, because the
 * background load posts its results into categoryAdapter. Credentials come from the xtream_login
 * shared preferences. XtreamApi.getLiveCategories runs on a plain thread, and its list is posted
 * to the main looper, where it replaces the adapter contents. A failed load is logged and shown as
 * a toast.
 */
package com.example.a961tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.VerticalGridPresenter

class LiveCategoriesFragment : VerticalGridSupportFragment() {

    private lateinit var categoryAdapter: ArrayObjectAdapter
    /**
     * Bound to the main looper so that adapter changes and toasts from the worker thread run on
     * the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupGrid()
        loadCategories()
    }

    private fun setupGrid() {
        setTitle("Live TV")

        val presenter = VerticalGridPresenter()
        // With one column, each category takes a full-width row.
        presenter.setNumberOfColumns(1)
        setGridPresenter(presenter)

        categoryAdapter = ArrayObjectAdapter(CategoryPresenter())
        adapter = categoryAdapter

        // Sends the id and name as the extras "category_id" and "category_name"; clicks on items
        // that are not XtreamCategory are ignored.
        setOnItemViewClickedListener { _, item, _, _ ->
            if (item is XtreamCategory) {
                val intent = Intent(requireContext(), ChannelListActivity::class.java)
                intent.putExtra("category_id", item.categoryId)
                intent.putExtra("category_name", item.categoryName)
                startActivity(intent)
            }
        }
    }

    private fun loadCategories() {
        val prefs = requireActivity()
            .getSharedPreferences("xtream_login", Context.MODE_PRIVATE)

        // Missing values become empty strings and are passed to the API as they are.
        val serverUrl = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        Thread {
            try {
                val categories = XtreamApi.getLiveCategories(
                    serverUrl,
                    username,
                    password
                )

                handler.post {
                    // Clearing before adding makes a repeated load replace the list instead of
                    // appending to it.
                    categoryAdapter.clear()

                    categories.forEach { category ->
                        categoryAdapter.add(category)
                    }
                }
            } catch (e: Exception) {
                Log.e("LiveCategories", "Could not load categories", e)

                handler.post {
                    // A fragment that the user has left since then has no context and shows nothing.
                    Toast.makeText(
                        context ?: return@post,
                        "Could not load Live TV categories",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }.start()
    }
}
