/*
 * Starts PlaybackActivity through Robolectric controllers with stream id, content type and
 * container extension extras, then inspects the Media3 player inside its PlayerView. The tests
 * cover the stream URL built from the saved login and the resume dialogs fed by movie_progress and
 * series_progress. They also cover saving and clearing progress on pause and at the end, and a new
 * player after the screen is stopped and restarted. Every controller made by play is kept in
 * started so the @After step can take it down. Resume dialogs are found through ShadowAlertDialog.
 */
package com.example.a961tv

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    /**
     * Only controllers made through play are collected here.
     */
    private val started = mutableListOf<ActivityController<PlaybackActivity>>()

    private fun play(streamId: Int, type: String? = null, extension: String? = null) =
        controller(PlaybackActivity::class.java) {
            putExtra("stream_id", streamId)
            type?.let { putExtra("content_type", it) }
            extension?.let { putExtra("container_extension", it) }
        }.also { started += it }

    /** Leaves every player screen, which releases its player, so none plays on into the next test. */
    @After
    fun leavePlayers() = started.forEach {
        // The state is read once before any step, so a resumed screen goes through all three,
        // while one that finished in onCreate and stayed at CREATED is only destroyed.
        val state = it.get().lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
        if (state.isAtLeast(Lifecycle.State.CREATED)) it.destroy()
    }

    private fun player(activity: PlaybackActivity): Player = activity.findViewById<PlayerView>(R.id.playerView).player!!

    /** Under Robolectric a player may take a stand-in stream in one go, or stall for a while midway. */
    private fun waitUntilPlaying(player: Player) = waitFor("the stream to play") {
        player.currentPosition > 0 || player.playbackState == Player.STATE_ENDED
    }

    /**
     * The content type picks the file, movie_progress or series_progress, and both use the keys
     * position_<id> and duration_<id>.
     */
    private fun progress(type: String = "movie") = context.getSharedPreferences("${type}_progress", 0)

    /** Answers the resume dialog and runs no further than the answer, so the new player has not moved on yet. */
    private fun answer(activity: PlaybackActivity, title: String, button: Int): Player {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(title, shadowOf(dialog).title.toString())
        dialog.getButton(button).performClick()
        val playerView = activity.findViewById<PlayerView>(R.id.playerView)
        while (playerView.player == null) shadowOf(Looper.getMainLooper()).runOneTask()
        return playerView.player!!
    }

    @Test
    fun liveMovieAndEpisodeStreamsPlayFromTheStandIn() {
        signIn()
        // Each stream is the stand-in's tone of the item's length.
        for ((request, expected) in listOf(
            Triple(101, null, null) to ("/live/viewer/secret/101.ts" to 30_000L),
            Triple(201, "movie", " .mkv ") to ("/movie/viewer/secret/201.mkv" to 180_000L),
            Triple(4003, "series", "mp4") to ("/series/viewer/secret/4003.mp4" to 60_000L)
        )) {
            // A missing type plays as live with a .ts file, and the extension " .mkv " comes out
            // in the URL trimmed, with one dot.
            val player = player(play(request.first, request.second, request.third).get())
            assertEquals(StandIn.url + expected.first, player.currentMediaItem!!.localConfiguration!!.uri.toString())
            waitUntilPlaying(player)
            assertEquals(expected.second, player.duration)
        }
    }

    @Test
    fun aMovieResumesWhereItWasOrStartsOver() {
        signIn()
        progress().edit().putLong("position_201", 90_000).putLong("duration_201", 180_000).apply()
        val resumed = play(201, "movie", "mkv")
        // 90_000 of 180_000 is saved, so the dialog appears and Resume seeks the new player to
        // 90_000.
        assertEquals(90_000L, answer(resumed.get(), "Resume playback?", DialogInterface.BUTTON_POSITIVE).currentPosition)
        resumed.pause().stop()

        // The progress is saved again so the second screen also finds it and shows the dialog.
        progress().edit().putLong("position_201", 90_000).putLong("duration_201", 180_000).apply()
        val restarted = play(201, "movie", "mkv").get()
        assertEquals(0L, answer(restarted, "Resume playback?", DialogInterface.BUTTON_NEGATIVE).currentPosition)
        assertTrue(progress().all.isEmpty())
    }

    @Test
    fun progressIsSavedWhileMoreThanTwoMinutesRemainAndClearedOtherwise() {
        signIn()
        val playback = play(201, "movie", "mkv")
        val player = player(playback.get())
        waitUntilPlaying(player)
        // The player is paused so its position stays exactly where each seek puts it.
        player.pause()

        player.seekTo(30_000)
        // Pausing the activity writes the progress: at 30_000 of 180_000, 150_000 remain, more
        // than two minutes.
        playback.pause()
        assertEquals(30_000L, progress().getLong("position_201", 0))
        assertEquals(180_000L, progress().getLong("duration_201", 0))

        playback.resume()
        // At 61_000, 119_000 remain, under two minutes, so leaving the screen clears both keys.
        player.seekTo(61_000)
        playback.pause().stop()
        assertTrue(progress().all.isEmpty())
    }

    @Test
    fun aMovieLeftWithHomePlaysOnFromThereOnReturn() {
        signIn()
        val playback = play(201, "movie", "mkv")
        val left = player(playback.get())
        waitUntilPlaying(left)
        left.pause()
        left.seekTo(30_000)
        playback.pause().stop()

        // Restart and resume build a new player that starts at the 30_000 kept on stop and plays,
        // even though the old one was paused.
        playback.restart().resume()
        val back = player(playback.get())
        assertTrue(back !== left)
        assertEquals(30_000L, back.currentPosition)
        assertTrue(back.playWhenReady)
    }

    @Test
    fun anEpisodeAsksToResumeAndClearsItsProgressWhenItEnds() {
        signIn()
        progress("series").edit().putLong("position_4002", 20_000).putLong("duration_4002", 600_000).apply()
        // 20_000 of 600_000 played, so an episode gets its own dialog title.
        val player = answer(play(4002, "series", "mkv").get(), "Resume episode?", DialogInterface.BUTTON_POSITIVE)
        assertEquals(20_000L, player.currentPosition)
        waitFor("the episode's length") { player.duration > 0 }
        // Seeking to the duration drives the player to STATE_ENDED, which must clear the episode's
        // progress.
        player.seekTo(player.duration)
        waitFor("the episode to end") { player.playbackState == Player.STATE_ENDED }
        assertTrue(progress("series").all.isEmpty())
    }

    @Test
    fun theBackButtonHidesAfterThreeSecondsAndAKeyShowsIt() {
        signIn()
        val activity = play(101).get()
        val back = activity.findViewById<View>(R.id.backButton)
        assertEquals(View.VISIBLE, back.visibility)
        // waitFor advances the looper clock 50 ms per round, so the hide delay passes in looper
        // time.
        waitFor("the back button to hide") { back.visibility == View.GONE }

        // onKeyDown must report D-pad center as handled and bring the button back.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)))
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aMissingOrRefusedStreamIsReported() {
        signIn()
        // With no stream_id extra the screen toasts and finishes in onCreate, so controller stops
        // after create.
        val invalid = controller(PlaybackActivity::class.java).get()
        assertEquals("Invalid stream", ShadowToast.getTextOfLatestToast())
        assertTrue(invalid.isFinishing)

        // With a wrong password the server refuses the stream, and the player's error must surface
        // as a toast.
        signIn(password = "wrong")
        play(201, "movie", "mkv")
        waitForToast("Playback error")
    }
}
