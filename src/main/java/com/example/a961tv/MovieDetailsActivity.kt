/*
 * Shows one movie's details for the stream id in the launching intent and starts PlaybackActivity
 * from Play or Continue. onCreate binds the views and listeners, then loadMovieDetails fetches the
 * details on a worker thread with the credentials from "xtream_login" and fills the views on the
 * UI thread. The resume offer reads the movie's position from "movie_progress", the store
 * PlaybackActivity writes movie progress to, and onResume refreshes it after returning from
 * playback. Play deletes that position before launching, while Continue keeps it so playback can
 * offer to resume.
 */
package com.example.a961tv

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide

class MovieDetailsActivity : FragmentActivity() {

    private lateinit var backdropImage: ImageView
    private lateinit var moviePoster: ImageView
    private lateinit var movieTitle: TextView
    private lateinit var movieMeta: TextView
    private lateinit var movieDuration: TextView
    private lateinit var moviePlot: TextView

    private lateinit var playButton: TextView
    private lateinit var continueButton: TextView

    /**
     * -1 means no id came with the intent; onCreate finishes on it, so the other methods run only
     * with a real id.
     */
    private var streamId: Int = -1
    /**
     * Stays "mp4" until details load, so a press before then sends "mp4" to playback.
     */
    private var containerExtension: String = "mp4"
    private var currentMovieName: String = ""
    private var currentPosterUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_movie_details)

        setupViews()

        streamId = intent.getIntExtra("stream_id", -1)

        if (streamId == -1) {
            finish()
            return
        }

        loadMovieDetails()
    }

    private fun setupViews() {
        movieTitle = findViewById(R.id.movieTitle)
        movieMeta = findViewById(R.id.movieMeta)
        movieDuration = findViewById(R.id.movieDuration)
        moviePlot = findViewById(R.id.moviePlot)

        moviePoster = findViewById(R.id.moviePoster)
        backdropImage = findViewById(R.id.backdropImage)

        playButton = findViewById(R.id.playButton)
        continueButton = findViewById(R.id.continueButton)

        val backButton = findViewById<TextView>(R.id.backButton)

        backButton.setOnClickListener {
            finish()
        }

        // Deleting the saved position first leaves PlaybackActivity nothing above its 15-second
        // threshold, so it starts from zero without asking.
        playButton.setOnClickListener {
            clearSavedPosition()
            openPlayback()
        }

        continueButton.setOnClickListener {
            openPlayback()
        }
    }

    private fun loadMovieDetails() {
        val prefs = getSharedPreferences("xtream_login", MODE_PRIVATE)

        val server = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        // The network call runs off the main thread, and every view update is posted back with
        // runOnUiThread.
        Thread {
            try {
                val movie = MovieApi.getMovieDetails(
                    server,
                    username,
                    password,
                    streamId
                )

                // Set before the UI post, so openPlayback has the name and poster even if the
                // details are never drawn.
                currentMovieName = movie.name
                currentPosterUrl = movie.posterUrl

                runOnUiThread {
                    // Glide refuses a destroyed activity, so details arriving after back are dropped.
                    if (isDestroyed) return@runOnUiThread
                    // A null extension falls back to "mp4", the same default the field starts
                    // with.
                    containerExtension = movie.containerExtension ?: "mp4"

                    movieTitle.text = movie.name
                    moviePlot.text = movie.plot ?: "No description available."
                    movieDuration.text = movie.duration ?: ""

                    val metaList = mutableListOf<String>()

                    // Only a four-character year is kept: "2019-05-03" gives "2019", while "19" is
                    // dropped.
                    movie.releaseDate?.take(4)?.let {
                        if (it.length == 4) metaList.add(it)
                    }

                    movie.rating?.let {
                        metaList.add("★ $it")
                    }

                    movie.genre?.let {
                        metaList.add(it)
                    }

                    // Missing parts are left out, so all three present gives "2019   •   ★ 7.5   •
                    // Drama", and none gives an empty line.
                    movieMeta.text = metaList.joinToString("   •   ")

                    Glide.with(this)
                        .load(movie.posterUrl)
                        .centerCrop()
                        .into(moviePoster)

                    // Without a backdrop the poster fills both image views.
                    if (movie.backdropUrl != null) {
                        Glide.with(this)
                            .load(movie.backdropUrl)
                            .centerCrop()
                            .into(backdropImage)
                    } else {
                        Glide.with(this)
                            .load(movie.posterUrl)
                            .centerCrop()
                            .into(backdropImage)
                    }

                    updateResumeButton()

                    // Puts remote D-pad focus on Play once the content is shown.
                    playButton.requestFocus()
                }
            } catch (e: Exception) {
                // Any failure only shows a toast, and the screen stays open with the layout's
                // default text.
                runOnUiThread {
                    Toast.makeText(
                        this,
                        "Could not load movie details",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }.start()
    }

    private fun updateResumeButton() {
        val savedPosition = getSavedPosition()

        // 15_000 ms is the same resume threshold PlaybackActivity uses, so a 12-second position
        // hides Continue.
        if (savedPosition > 15_000) {
            continueButton.visibility = TextView.VISIBLE
            continueButton.text = "▶  Continue ${formatTime(savedPosition)}"
        } else {
            continueButton.visibility = TextView.GONE
        }
    }

    private fun openPlayback() {
        // Records the movie for continue watching on every launch, with an empty name and null
        // poster if details have not loaded.
        ContinueWatchingManager.saveMovie(
            this,
            streamId,
            currentMovieName,
            currentPosterUrl,
            containerExtension
        )

        val intent = Intent(this, PlaybackActivity::class.java)

        intent.putExtra("stream_id", streamId)
        intent.putExtra("content_type", "movie")
        intent.putExtra("container_extension", containerExtension)

        startActivity(intent)
    }

    private fun getSavedPosition(): Long {
        return getSharedPreferences("movie_progress", MODE_PRIVATE)
            .getLong("position_$streamId", 0L)
    }

    private fun clearSavedPosition() {
        getSharedPreferences("movie_progress", MODE_PRIVATE)
            .edit()
            .remove("position_$streamId")
            .remove("duration_$streamId")
            .apply()
    }

    /**
     * Seconds are dropped: 3,725,000 ms gives 1 h 2 min, so "1:02", and 125,000 ms gives "2 min".
     */
    private fun formatTime(milliseconds: Long): String {
        val totalSeconds = milliseconds / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60

        return if (hours > 0) {
            String.format("%d:%02d", hours, minutes)
        } else {
            String.format("%d min", minutes)
        }
    }

    override fun onResume() {
        super.onResume()

        if (::continueButton.isInitialized) {
            // Returning from PlaybackActivity may have saved a new position or cleared it, so the
            // label is recomputed.
            updateResumeButton()
        }
    }
}
