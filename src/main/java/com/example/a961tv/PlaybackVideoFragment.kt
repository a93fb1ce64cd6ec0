/*
 * Plays the movie passed in the hosting activity's intent under the "Movie" extra, using a
 * MediaPlayerAdapter wrapped in a PlaybackTransportControlGlue. The glue is attached to this
 * fragment through a VideoSupportFragmentGlueHost, labelled with the movie's title and studio, and
 * told to start once the player is prepared. Playback is paused whenever the fragment pauses.
 */
package com.example.a961tv

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import androidx.leanback.app.VideoSupportFragment
import androidx.leanback.app.VideoSupportFragmentGlueHost
import androidx.leanback.media.MediaPlayerAdapter
import androidx.leanback.media.PlaybackTransportControlGlue
import androidx.leanback.widget.PlaybackControlsRow

@SuppressLint("RestrictedApi")
class PlaybackVideoFragment : VideoSupportFragment() {

    private lateinit var mTransportControlGlue: PlaybackTransportControlGlue<MediaPlayerAdapter>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        @Suppress("DEPRECATION")
        val movie = activity?.intent?.getSerializableExtra("Movie") as Movie

        val host = VideoSupportFragmentGlueHost(this)
        val glueAdapter = MediaPlayerAdapter(context)
        // INDEX_NONE turns repeat off, so playback stops at the end of the video instead of
        // looping.
        glueAdapter.setRepeatAction(PlaybackControlsRow.RepeatAction.INDEX_NONE)

        mTransportControlGlue = PlaybackTransportControlGlue(activity, glueAdapter)
        // Attaching the host links the glue to this fragment's video surface and transport
        // controls row.
        mTransportControlGlue.host = host
        mTransportControlGlue.title = movie.title
        mTransportControlGlue.subtitle = movie.studio

        // This is requested before the data source is set, so playback starts on its own as soon
        // as preparation finishes.
        mTransportControlGlue.playWhenPrepared()
        glueAdapter.setDataSource(Uri.parse(movie.videoUrl))
    }

    override fun onPause() {
        super.onPause()
        mTransportControlGlue.pause()
    }
}
