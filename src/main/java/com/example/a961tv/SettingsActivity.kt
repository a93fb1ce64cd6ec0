/*
 * Shows the saved server and offers three resets, each of which clears whole preferences files.
 * Clearing the login also restarts at LoginActivity in a fresh task. The other two clear the
 * favourites and the movie and series progress.
 */
package com.example.a961tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity

class SettingsActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        findViewById<TextView>(R.id.backButton).setOnClickListener { finish() }

        // A missing server_url shows as "Server: " with nothing after it.
        val loginPrefs = getSharedPreferences("xtream_login", Context.MODE_PRIVATE)
        findViewById<TextView>(R.id.serverText).text =
            "Server: ${loginPrefs.getString("server_url", "")}"

        findViewById<Button>(R.id.changePlaylistButton).setOnClickListener {
            // With no saved login, LoginActivity shows its form instead of skipping ahead.
            loginPrefs.edit().clear().apply()
            // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back from the
            // login screen cannot return to screens built with the old login.
            startActivity(
                Intent(this, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            finish()
        }

        findViewById<Button>(R.id.resetFavoritesButton).setOnClickListener {
            // Channel and series favourites share this file.
            getSharedPreferences("961tv_favorites", Context.MODE_PRIVATE).edit().clear().apply()
            Toast.makeText(this, "Favorites reset", Toast.LENGTH_SHORT).show()
        }

        // Both progress files are emptied in full, not title by title.
        findViewById<Button>(R.id.resetProgressButton).setOnClickListener {
            getSharedPreferences("movie_progress", Context.MODE_PRIVATE).edit().clear().apply()
            getSharedPreferences("series_progress", Context.MODE_PRIVATE).edit().clear().apply()
            Toast.makeText(this, "Progress reset", Toast.LENGTH_SHORT).show()
        }
    }
}
