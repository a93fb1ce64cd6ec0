/*
 * Shows XtreamEpisode rows in a RecyclerView, each with a Glide thumbnail, a numbered title, a
 * duration and an optional resume bar. submitList replaces all episodes at once. refreshProgress
 * rebinds every row so the resume text and bar are read again from the "series_progress"
 * preferences. Clicks go to the onClicked callback, and focused rows scale up slightly.
 */
package com.example.a961tv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class EpisodeAdapter(
    private val onClicked: (XtreamEpisode) -> Unit
) : RecyclerView.Adapter<EpisodeAdapter.ViewHolder>() {
    /**
     * The adapter keeps its own copy, so later changes to the list passed to submitList do not
     * reach it.
     */
    private val episodes = ArrayList<XtreamEpisode>()

    fun submitList(items: List<XtreamEpisode>) {
        episodes.clear()
        episodes.addAll(items)
        // There is no diffing, so every visible row is rebound.
        notifyDataSetChanged()
    }

    fun refreshProgress() {
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_episode, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val episode = episodes[position]
        // Episode 3 titled "Pilot" shows as "3. Pilot".
        holder.title.text = "${episode.episodeNumber}. ${episode.title}"
        holder.duration.text = episode.duration ?: ""

        Glide.with(holder.itemView.context)
            .load(episode.imageUrl)
            .centerCrop()
            .into(holder.image)

        val context = holder.itemView.context
        setupProgress(holder, episode, context)

        // Listeners are set again on every bind because recycled views would otherwise act for the
        // episode they showed before.
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            view.animate()
                .scaleX(if (hasFocus) 1.02f else 1f)
                .scaleY(if (hasFocus) 1.02f else 1f)
                .setDuration(130L)
                .start()
        }

        holder.itemView.setOnClickListener {
            onClicked(episode)
        }
    }

    private fun setupProgress(
        holder: ViewHolder,
        episode: XtreamEpisode,
        context: Context
    ) {
        val prefs = context.getSharedPreferences("series_progress", Context.MODE_PRIVATE)
        val position = prefs.getLong("position_${episode.id}", 0L)
        val duration = prefs.getLong("duration_${episode.id}", 0L)

        // Uses the same rule as movies: the bar shows only after 15 seconds of progress and when a
        // duration is known.
        if (position > 15_000L && duration > 0L) {
            holder.continueText.visibility = View.VISIBLE
            holder.progress.visibility = View.VISIBLE
            holder.continueText.text = "Continue ${formatTime(position)}"
            // For example, 1_800_000 of 3_600_000 ms gives 50; coerceIn caps a position past the
            // duration at 100.
            val percent = ((position.toDouble() / duration.toDouble()) * 100).toInt()
            holder.progress.progress = percent.coerceIn(0, 100)
        } else {
            holder.continueText.visibility = View.GONE
            holder.progress.visibility = View.GONE
            // Resetting the bar keeps a recycled view from showing the previous episode's
            // progress.
            holder.progress.progress = 0
        }
    }

    private fun formatTime(milliseconds: Long): String {
        val totalSeconds = milliseconds / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        // For example, 3_725_000 ms is 3725 s, shown as "1:02:05", and 65_000 ms is shown as
        // "01:05".
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    override fun getItemCount(): Int = episodes.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.episodeImage)
        val title: TextView = itemView.findViewById(R.id.episodeTitle)
        val duration: TextView = itemView.findViewById(R.id.episodeDuration)
        val continueText: TextView = itemView.findViewById(R.id.episodeContinue)
        val progress: ProgressBar = itemView.findViewById(R.id.episodeProgress)
    }
}
