/*
 * Feeds a RecyclerView with continue-watching entries. submitList replaces the whole list and
 * redraws it. Each bound row shows the poster through Glide, a progress bar of position over
 * duration and the resume time. Clicks and long presses go to the two callbacks given at
 * construction.
 */
package com.example.a961tv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class ContinueWatchingAdapter(
    private val onClicked: (ContinueWatchingItem) -> Unit,
    private val onLongClicked: (ContinueWatchingItem) -> Unit
) : RecyclerView.Adapter<ContinueWatchingAdapter.ViewHolder>() {

    private val items = mutableListOf<ContinueWatchingItem>()

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show. notifyDataSetChanged then rebinds every row.
     */
    fun submitList(newItems: List<ContinueWatchingItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_continue_watching, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.name

        Glide.with(holder.itemView.context)
            .load(item.posterUrl)
            .centerCrop()
            .into(holder.poster)

        // Percent watched, clamped in case the position exceeds the duration.
        val percent = ((item.position.toDouble() / item.duration.toDouble()) * 100).toInt()
        // A zero duration gives NaN when the position is 0, which converts to 0. With a positive
        // position it gives Infinity, which converts to Int.MAX_VALUE and is then clamped to 100.
        holder.progress.progress = percent.coerceIn(0, 100)

        // 65_000 ms gives "Continue 01:05"; 3_725_000 ms gives "Continue 1:02:05".
        val seconds = item.position / 1000
        holder.time.text = "Continue " + if (seconds >= 3600) {
            String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
        } else {
            String.format("%02d:%02d", seconds / 60, seconds % 60)
        }

        // Each bind sets fresh listeners that capture this row's item, so a recycled view acts on
        // its new entry.
        holder.itemView.setOnClickListener { onClicked(item) }
        holder.itemView.setOnLongClickListener {
            onLongClicked(item)
            // Consumes the long press, so the click listener does not also fire.
            true
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Looks the four views up once per holder rather than on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val poster: ImageView = itemView.findViewById(R.id.continuePoster)
        val title: TextView = itemView.findViewById(R.id.continueTitle)
        val progress: ProgressBar = itemView.findViewById(R.id.continueProgress)
        val time: TextView = itemView.findViewById(R.id.continueTime)
    }
}
