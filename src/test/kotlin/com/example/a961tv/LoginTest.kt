package com.example.a961tv

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun signInSavesLoginAndGoesOn() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.playlistName).setText("Home")
        activity.findViewById<EditText>(R.id.serverUrl).setText(StandIn.url + "/")
        activity.findViewById<EditText>(R.id.username).setText("viewer")
        activity.findViewById<EditText>(R.id.password).setText("secret")
        activity.findViewById<Button>(R.id.loginButton).performClick()

        waitFor("MainActivity") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val prefs = activity.getSharedPreferences("xtream_login", 0)
        assertEquals(StandIn.url, prefs.getString("server_url", null))
    }
}
