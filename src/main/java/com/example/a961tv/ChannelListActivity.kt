/*
 * Shows one live category's channels in a three-column grid. A click starts PlaybackActivity with
 * the channel's stream_id and channel_name. A long press toggles the channel in FavoriteManager
 * and shows a toast saying which way it went. onCreate wires the views and the adapter first.
 * loadChannels then fetches the list on a background thread, using the login saved in
 * xtream_login, and hands the result back on the UI thread.
 */
package com.example.a961tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The channels of one live category, opened from LiveCategoriesFragment with category_id and
 * category_name.
 */
class ChannelListActivity : FragmentActivity() {

    /**
     * Built in onCreate before loadChannels runs, because the background thread's callbacks use
     * it.
     */
    private lateinit var channelAdapter: LiveChannelAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_list)

        findViewById<TextView>(R.id.backButton).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("category_name").orEmpty()

        channelAdapter = LiveChannelAdapter(
            onChannelClicked = { channel ->
                startActivity(
                    Intent(this, PlaybackActivity::class.java)
                        .putExtra("stream_id", channel.streamId)
                        .putExtra("channel_name", channel.name)
                )
            },
            onChannelLongClicked = { channel ->
                val added = FavoriteManager.toggleFavorite(this, channel)
                val message = if (added) "Added to Favorites" else "Removed from Favorites"
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        )

        val channelRecycler = findViewById<RecyclerView>(R.id.channelRecycler)
        channelRecycler.layoutManager = GridLayoutManager(this, 3)
        channelRecycler.adapter = channelAdapter

        // A missing category_id becomes an empty string rather than null, and is still requested.
        loadChannels(intent.getStringExtra("category_id").orEmpty())
    }

    private fun loadChannels(categoryId: String) {
        val prefs = getSharedPreferences("xtream_login", Context.MODE_PRIVATE)
        val serverUrl = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        // The network call runs off the UI thread, and both outcomes return to it through
        // runOnUiThread, since views and toasts must be touched there. Any exception, including a
        // parse error, shows the same toast and leaves the grid as it was.
        Thread {
            try {
                val channels = XtreamApi.getLiveStreams(serverUrl, username, password, categoryId)
                runOnUiThread { channelAdapter.submitList(channels) }
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(this, "Could not load channels", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }
}
