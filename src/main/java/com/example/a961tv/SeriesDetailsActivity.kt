/*
 * Shows one series, identified by the "series_id" extra, and closes at once when that extra is
 * absent. On a background thread it fetches the details with login values from the "xtream_login"
 * preferences, then fills the header text, the poster and backdrop images, a horizontal season
 * strip and the episode list on the UI thread. Picking a season swaps the episode list, and
 * picking an episode opens PlaybackActivity. Each onResume asks the episode adapter to refresh its
 * progress.
 */
package com.example.a961tv

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class SeriesDetailsActivity : FragmentActivity() {

    /**
     * -1 marks a missing extra; it is the getIntExtra default that onCreate checks.
     */
    private var seriesId: Int = -1

    private lateinit var seasonRecycler: RecyclerView
    private lateinit var episodeRecycler: RecyclerView

    private lateinit var seasonAdapter: SeasonAdapter
    private lateinit var episodeAdapter: EpisodeAdapter

    /**
     * Stays empty until the details arrive, so a season callback before then shows an empty list
     * through orEmpty.
     */
    private var seasons: Map<Int, List<XtreamEpisode>> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_details)

        seriesId = intent.getIntExtra("series_id", -1)

        if (seriesId == -1) {
            finish()
            // Returning here skips setupAdapters, so the lateinit adapters are never assigned;
            // onResume guards against exactly that.
            return
        }

        findViewById<TextView>(R.id.backButton).setOnClickListener {
            finish()
        }

        seasonRecycler = findViewById(R.id.seasonRecycler)
        episodeRecycler = findViewById(R.id.episodeRecycler)

        setupAdapters()
        loadDetails()
    }

    private fun setupAdapters() {
        // Built before seasonAdapter because the season callback writes into it.
        episodeAdapter = EpisodeAdapter { episode ->
            val intent = Intent(this, PlaybackActivity::class.java)
            // Passes the episode id as "stream_id", with "series" as the content type and the file
            // extension.
            intent.putExtra("stream_id", episode.id)
            intent.putExtra("content_type", "series")
            intent.putExtra("container_extension", episode.containerExtension)
            startActivity(intent)
        }

        episodeRecycler.layoutManager = LinearLayoutManager(this)
        episodeRecycler.adapter = episodeAdapter

        // The callback receives a season number, which is a key of seasons, and the list scrolls
        // back to the top for the new season.
        seasonAdapter = SeasonAdapter { season ->
            episodeAdapter.submitList(seasons[season].orEmpty())
            episodeRecycler.scrollToPosition(0)
        }

        seasonRecycler.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        seasonRecycler.adapter = seasonAdapter
    }

    private fun loadDetails() {
        val prefs = getSharedPreferences("xtream_login", MODE_PRIVATE)

        // Missing preferences become empty strings, and those still go into the request URL.
        val serverUrl = prefs.getString("server_url", "").orEmpty()
        val username = prefs.getString("username", "").orEmpty()
        val password = prefs.getString("password", "").orEmpty()

        // A plain Thread is used because SeriesApi blocks; every view change goes through
        // runOnUiThread.
        Thread {
            try {
                val details = SeriesApi.getSeriesDetails(
                    serverUrl,
                    username,
                    password,
                    seriesId
                )

                runOnUiThread {
                    // Glide refuses a destroyed activity, so details arriving after back are dropped.
                    if (isDestroyed) return@runOnUiThread
                    findViewById<TextView>(R.id.seriesName).text = details.name

                    // For example, releaseDate "2019-05-01", rating "8.1" and no genre give "2019
                    // •   8.1"; null parts are dropped along with their separators.
                    val meta = listOfNotNull(
                        details.releaseDate?.take(4),
                        details.rating,
                        details.genre
                    ).joinToString("   •   ")

                    findViewById<TextView>(R.id.seriesMeta).text = meta

                    findViewById<TextView>(R.id.seriesPlot).text =
                        details.plot ?: "No description available."

                    Glide.with(this)
                        .load(details.coverUrl)
                        .centerCrop()
                        .into(findViewById<ImageView>(R.id.seriesPoster))

                    // Falls back to the cover image when the series has no backdrop.
                    Glide.with(this)
                        .load(details.backdropUrl ?: details.coverUrl)
                        .centerCrop()
                        .into(findViewById<ImageView>(R.id.backdropImage))

                    seasons = details.seasons
                    // The map follows the server's key order, so it is sorted here; keys 10, 2 and
                    // 1 become 1, 2, 10, and season 1 is shown first.
                    val seasonNumbers = seasons.keys.sorted()

                    seasonAdapter.submitList(seasonNumbers)

                    // With no seasons the episode list is left as it is, which is empty on the
                    // first load.
                    if (seasonNumbers.isNotEmpty()) {
                        episodeAdapter.submitList(seasons[seasonNumbers.first()].orEmpty())
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(this, "Could not load series", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }

    /**
     * Also runs on return from PlaybackActivity, so the episode rows are refreshed after playback.
     */
    override fun onResume() {
        super.onResume()

        if (::episodeAdapter.isInitialized) {
            episodeAdapter.refreshProgress()
        }
    }
}
