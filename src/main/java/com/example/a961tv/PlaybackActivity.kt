/*
 * Plays a live, movie or series stream with ExoPlayer, building the URL from the saved credentials
 * and the intent's stream id, content type and container extension. For movies and series,
 * onCreate checks saved progress and, above 15 seconds, asks in a dialog whether to resume before
 * startPlayback runs. Progress is written every 10 seconds by saveRunnable and again on pause and
 * stop, under "position_<id>" and "duration_<id>" in a store chosen by content type. onStop
 * releases the player and remembers where it was, and onRestart builds a new one there. A single
 * main-thread handler drives both the save loop and the back button's 3-second auto-hide.
 */
package com.example.a961tv

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

class PlaybackActivity : FragmentActivity() {

    private lateinit var playerView: PlayerView
    private lateinit var backButton: TextView

    private var player: ExoPlayer? = null

    /**
     * Both runnables post here, so they run on the main thread where the views and the player are
     * used.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var streamId: Int = -1
    /**
     * Any type other than "movie" or "series" is played as live.
     */
    private var contentType: String = "live"

    /** Where onStop released the player; onRestart plays on from there. */
    private var stoppedPosition: Long? = null

    /**
     * The button stays VISIBLE during the 250 ms fade and becomes GONE only at its end, which is
     * the state onKeyDown checks.
     */
    private val hideBackButtonRunnable = Runnable {
        backButton.animate()
            .alpha(0f)
            .setDuration(250)
            .withEndAction {
                backButton.visibility = TextView.GONE
            }
            .start()
    }

    /**
     * Reposts itself every 10 s until onStop removes it.
     */
    private val saveRunnable = object : Runnable {
        override fun run() {
            saveProgress()
            handler.postDelayed(this, 10_000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_playback)

        playerView = findViewById(R.id.playerView)
        backButton = findViewById(R.id.backButton)

        backButton.setOnClickListener {
            finish()
        }

        streamId = intent.getIntExtra("stream_id", -1)
        contentType = intent.getStringExtra("content_type") ?: "live"

        if (streamId == -1) {
            Toast.makeText(this, "Invalid stream", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Only movies and series keep progress, so only they can be offered a resume.
        if (contentType == "movie" || contentType == "series") {
            val savedPosition = getSavedPosition()

            if (savedPosition > 15_000) {
                showResumeDialog(savedPosition)
            } else {
                startPlayback(startPositionMs = 0)
            }
        } else {
            startPlayback(startPositionMs = 0)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // If the back button is hidden, the first remote input shows it.
        if (backButton.visibility != TextView.VISIBLE) {
            showBackButton()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun showResumeDialog(savedPosition: Long) {
        val title = if (contentType == "series") {
            "Resume episode?"
        } else {
            "Resume playback?"
        }

        // Not cancelable, so back cannot close the dialog without a choice; without one no player
        // is started.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage("Continue from ${formatTime(savedPosition)}?")
            .setPositiveButton("Continue") { _, _ ->
                startPlayback(startPositionMs = savedPosition)
            }
            .setNegativeButton("Start over") { _, _ ->
                clearSavedPosition()
                startPlayback(startPositionMs = 0)
            }
            .setCancelable(false)
            .show()
    }

    private fun startPlayback(startPositionMs: Long) {
        val prefs = getSharedPreferences("xtream_login", MODE_PRIVATE)

        val server = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        // Drops trailing slashes so the path joins with exactly one "/".
        val cleanServer = server.trimEnd('/')

        // " .mkv " becomes "mkv", and a blank or missing extension becomes "mp4".
        val extension = intent
            .getStringExtra("container_extension")
            ?.trim()
            ?.removePrefix(".")
            ?.ifBlank { "mp4" }
            ?: "mp4"

        // Live streams always use ".ts" and ignore the extension extra.
        val streamUrl = when (contentType) {
            "movie" -> "$cleanServer/movie/$username/$password/$streamId.$extension"
            "series" -> "$cleanServer/series/$username/$password/$streamId.$extension"
            else -> "$cleanServer/live/$username/$password/$streamId.ts"
        }

        val newPlayer = ExoPlayer.Builder(this).build()

        playerView.player = newPlayer

        val mediaItem = MediaItem.fromUri(streamUrl)

        // The start position goes in with the media item, so playback begins there rather than
        // seeking after load.
        if (startPositionMs > 0) {
            newPlayer.setMediaItem(mediaItem, startPositionMs)
        } else {
            newPlayer.setMediaItem(mediaItem)
        }

        newPlayer.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                Toast.makeText(
                    this@PlaybackActivity,
                    "Playback error",
                    Toast.LENGTH_LONG
                ).show()
            }

            // Finishing a movie or episode clears its progress, so the next open starts at zero
            // without the dialog.
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (
                    playbackState == Player.STATE_ENDED &&
                    (contentType == "movie" || contentType == "series")
                ) {
                    clearSavedPosition()
                }
            }
        })

        newPlayer.prepare()
        newPlayer.playWhenReady = true

        player = newPlayer

        showBackButton()

        if (contentType == "movie" || contentType == "series") {
            // Removing first keeps a single save loop when startPlayback runs again after
            // onRestart.
            handler.removeCallbacks(saveRunnable)
            handler.postDelayed(saveRunnable, 10_000)
        }
    }

    private fun showBackButton() {
        backButton.visibility = TextView.VISIBLE
        backButton.alpha = 1f

        // Each call restarts the 3-second hide timer, so every key press keeps the button up.
        handler.removeCallbacks(hideBackButtonRunnable)
        handler.postDelayed(hideBackButtonRunnable, 3000)
    }

    private fun saveProgress() {
        if (contentType != "movie" && contentType != "series") return

        val currentPlayer = player ?: return

        val position = currentPlayer.currentPosition
        val duration = currentPlayer.duration

        // Skips saving before playback has a position or while the duration is unknown, which
        // ExoPlayer reports as a negative value.
        if (position <= 0 || duration <= 0) return

        val remaining = duration - position

        // The last two minutes count as watched: duration 6,000,000 and position 5,900,000 leave
        // 100,000, so progress is cleared.
        if (remaining < 120_000) {
            clearSavedPosition()
            return
        }

        getSharedPreferences(getProgressPrefsName(), MODE_PRIVATE)
            .edit()
            .putLong("position_$streamId", position)
            .putLong("duration_$streamId", duration)
            .apply()
    }

    private fun getSavedPosition(): Long {
        return getSharedPreferences(getProgressPrefsName(), MODE_PRIVATE)
            .getLong("position_$streamId", 0L)
    }

    private fun clearSavedPosition() {
        getSharedPreferences(getProgressPrefsName(), MODE_PRIVATE)
            .edit()
            .remove("position_$streamId")
            .remove("duration_$streamId")
            .apply()
    }

    /**
     * Series and movies keep progress in separate stores; MovieDetailsActivity reads
     * "movie_progress".
     */
    private fun getProgressPrefsName(): String {
        return if (contentType == "series") {
            "series_progress"
        } else {
            "movie_progress"
        }
    }

    /**
     * 3,725,000 ms gives "1:02:05", and 125,000 ms gives "02:05".
     */
    private fun formatTime(milliseconds: Long): String {
        val totalSeconds = milliseconds / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60

        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    override fun onPause() {
        super.onPause()
        saveProgress()
    }

    override fun onStop() {
        super.onStop()

        // Saves while the player still exists, since it is released below.
        saveProgress()

        // Ends the 10-second loop; startPlayback reposts it after a restart.
        handler.removeCallbacks(saveRunnable)

        // A live stream starts again from its live edge.
        stoppedPosition = player?.let { if (contentType == "movie" || contentType == "series") it.currentPosition else 0L }

        // Setting the field to null makes later saveProgress calls return early.
        player?.release()
        player = null
    }

    override fun onRestart() {
        super.onRestart()
        stoppedPosition?.let { startPlayback(startPositionMs = it) }
        // Cleared so the stored position is used only once.
        stoppedPosition = null
    }
}
