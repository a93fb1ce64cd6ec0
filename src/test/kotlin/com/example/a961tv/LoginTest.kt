/*
 * Drives LoginActivity under Robolectric by typing into its four fields and pressing login,
 * against the StandIn server or a closed port. It then reads the xtream_login preferences and the
 * next started activity to see where the app went. A good sign-in must save the login and finish
 * the screen, and each failure must show its message and save nothing. A saved login must bypass
 * the form, going to profile set-up or to MainActivity depending on whether a display name is
 * stored.
 */
package com.example.a961tv

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Fills the form in the order playlist, server, username, password, then clicks login; the
     * playlist defaults to Home, which the first test reads back as playlist_name.
     */
    private fun fillIn(activity: LoginActivity, serverUrl: String, username: String, password: String, playlist: String = "Home") {
        activity.findViewById<EditText>(R.id.playlistName).setText(playlist)
        activity.findViewById<EditText>(R.id.serverUrl).setText(serverUrl)
        activity.findViewById<EditText>(R.id.username).setText(username)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<Button>(R.id.loginButton).performClick()
    }

    @Test
    fun signInSavesTheLoginAndLeadsToProfileSetup() {
        val login = start(LoginActivity::class.java)
        // The URL is typed with a trailing slash, yet server_url must be saved as StandIn.url
        // without it.
        fillIn(login, StandIn.url + "/", "viewer", "secret")

        waitFor("MainActivity to start") { shadowOf(login).peekNextStartedActivity() != null }
        assertTrue(login.isFinishing)
        val prefs = context.getSharedPreferences("xtream_login", 0)
        assertEquals(StandIn.url, prefs.getString("server_url", null))
        assertEquals("Home", prefs.getString("playlist_name", null))

        // No display name yet: the home screen hands over to the profile set-up.
        val main = start(MainActivity::class.java)
        assertTrue(main.isFinishing)
        startedFrom(main, ProfileSetupActivity::class.java)
    }

    @Test
    fun errorsAreShownAndNothingIsSaved() {
        val login = start(LoginActivity::class.java)
        val error = login.findViewById<TextView>(R.id.errorText)
        val cases = listOf(
            listOf(StandIn.url, "viewer", "") to "Fill in all fields",
            listOf(StandIn.url, "viewer", "wrong") to "Invalid or inactive account",
            listOf(StandIn.url, "lapsed", "secret") to "Invalid or inactive account",
            listOf(StandIn.url + "/panel", "viewer", "secret") to "Server returned error 404",
            listOf(closedServerUrl(), "viewer", "secret") to "Could not connect to server"
        )
        for ((fields, message) in cases) {
            // Cases two and three share the same message, so the text is cleared first; otherwise
            // waitForText would pass at once on the previous case's text.
            error.text = ""
            fillIn(login, fields[0], fields[1], fields[2])
            waitForText(error, message)
            assertEquals(View.VISIBLE, error.visibility)
            // After each failure the login button must be enabled again so the next attempt can be
            // made.
            assertTrue(login.findViewById<Button>(R.id.loginButton).isEnabled)
        }
        assertNull(context.getSharedPreferences("xtream_login", 0).getString("server_url", null))
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aSavedLoginSkipsTheForm() {
        // A login saved with no display name: LoginActivity skips the form and hands over to
        // ProfileSetupActivity.
        signIn(name = null)
        startedFrom(start(LoginActivity::class.java), ProfileSetupActivity::class.java)

        signIn()
        val login = start(LoginActivity::class.java)
        assertTrue(login.isFinishing)
        startedFrom(login, MainActivity::class.java)
    }
}
