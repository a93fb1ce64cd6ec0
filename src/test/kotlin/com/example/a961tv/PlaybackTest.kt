package com.example.a961tv

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    private fun play(streamId: Int, type: String? = null, extension: String? = null) =
        controller(PlaybackActivity::class.java) {
            putExtra("stream_id", streamId)
            type?.let { putExtra("content_type", it) }
            extension?.let { putExtra("container_extension", it) }
        }

    private fun player(activity: PlaybackActivity): Player = activity.findViewById<PlayerView>(R.id.playerView).player!!

    /** Under Robolectric the player takes a whole stand-in stream in one go, from ready to ended. */
    private fun waitUntilPlayed(player: Player) = waitFor("the stream to play") { player.playbackState == Player.STATE_ENDED }

    private fun progress(type: String = "movie") = context.getSharedPreferences("${type}_progress", 0)

    /** Answers the resume dialog and runs just that answer, so the player has not moved on yet. */
    private fun answer(title: String, button: Int) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(title, shadowOf(dialog).title.toString())
        shadowOf(Looper.getMainLooper()).idle()
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).runOneTask()
    }

    @Test
    fun liveMovieAndEpisodeStreamsPlayFromTheStandIn() {
        signIn()
        // Each stream is the stand-in's tone of the item's length, played to its end.
        for ((request, expected) in listOf(
            Triple(101, null, null) to ("/live/viewer/secret/101.ts" to 30_000L),
            Triple(201, "movie", " .mkv ") to ("/movie/viewer/secret/201.mkv" to 180_000L),
            Triple(4003, "series", "mp4") to ("/series/viewer/secret/4003.mp4" to 60_000L)
        )) {
            val player = player(play(request.first, request.second, request.third).get())
            assertEquals(StandIn.url + expected.first, player.currentMediaItem!!.localConfiguration!!.uri.toString())
            waitUntilPlayed(player)
            assertEquals(expected.second, player.duration)
            assertEquals(expected.second, player.currentPosition)
        }
    }

    @Test
    fun aMovieResumesWhereItWasOrStartsOver() {
        signIn()
        progress().edit().putLong("position_201", 90_000).putLong("duration_201", 180_000).apply()
        val resumed = play(201, "movie", "mkv").get()
        answer("Resume playback?", DialogInterface.BUTTON_POSITIVE)
        assertEquals(90_000L, player(resumed).currentPosition)

        val restarted = play(201, "movie", "mkv").get()
        answer("Resume playback?", DialogInterface.BUTTON_NEGATIVE)
        assertEquals(0L, player(restarted).currentPosition)
        assertTrue(progress().all.isEmpty())
    }

    @Test
    fun progressIsSavedWhileMoreThanTwoMinutesRemainAndClearedOtherwise() {
        signIn()
        val playback = play(201, "movie", "mkv")
        val player = player(playback.get())
        waitUntilPlayed(player)
        player.pause()

        player.seekTo(30_000)
        playback.pause()
        assertEquals(30_000L, progress().getLong("position_201", 0))
        assertEquals(180_000L, progress().getLong("duration_201", 0))

        playback.resume()
        player.seekTo(61_000)
        playback.pause().stop()
        assertTrue(progress().all.isEmpty())
    }

    @Test
    fun anEpisodeAsksToResumeAndClearsItsProgressWhenItEnds() {
        signIn()
        progress("series").edit().putLong("position_4002", 20_000).putLong("duration_4002", 600_000).apply()
        val activity = play(4002, "series", "mkv").get()
        answer("Resume episode?", DialogInterface.BUTTON_POSITIVE)
        assertEquals(20_000L, player(activity).currentPosition)
        waitUntilPlayed(player(activity))
        assertTrue(progress("series").all.isEmpty())
    }

    @Test
    fun theBackButtonHidesAfterThreeSecondsAndAKeyShowsIt() {
        signIn()
        val activity = play(101).get()
        val back = activity.findViewById<View>(R.id.backButton)
        assertEquals(View.VISIBLE, back.visibility)
        waitFor("the back button to hide") { back.visibility == View.GONE }

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)))
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aMissingOrRefusedStreamIsReported() {
        signIn()
        val invalid = controller(PlaybackActivity::class.java).get()
        assertEquals("Invalid stream", ShadowToast.getTextOfLatestToast())
        assertTrue(invalid.isFinishing)

        signIn(password = "wrong")
        play(201, "movie", "mkv")
        waitForToast("Playback error")
    }
}
