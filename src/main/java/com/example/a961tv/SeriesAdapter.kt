/*
 * Shows a grid of series with poster, name and optional rating, and supports a live search by
 * name. allSeries holds everything from submitList, and visibleSeries holds the current filter
 * result. Binding, item count and the click and long-click callbacks all read from visibleSeries,
 * so positions always refer to the filtered list. After any filter change, visibleCount lets
 * callers see how many series match.
 */
package com.example.a961tv

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class SeriesAdapter(
    private val onClicked: (XtreamSeries) -> Unit,
    private val onLongClicked: (XtreamSeries) -> Unit
) : RecyclerView.Adapter<SeriesAdapter.ViewHolder>() {

    private val allSeries = mutableListOf<XtreamSeries>()
    private val visibleSeries = mutableListOf<XtreamSeries>()

    /**
     * Loading a new list resets both lists, so any active search is dropped and every item is
     * shown.
     */
    fun submitList(items: List<XtreamSeries>) {
        allSeries.clear()
        allSeries.addAll(items)
        visibleSeries.clear()
        visibleSeries.addAll(items)
        notifyDataSetChanged()
    }

    fun filter(query: String) {
        // Matching ignores case and surrounding spaces and looks for a substring. For example, "
        // night " matches "Night Shift" and "Late Night".
        val q = query.trim().lowercase()
        visibleSeries.clear()

        // An empty or all-space query restores the full list.
        if (q.isEmpty()) {
            visibleSeries.addAll(allSeries)
        } else {
            visibleSeries.addAll(
                allSeries.filter { item ->
                    item.name.lowercase().contains(q)
                }
            )
        }
        
        notifyDataSetChanged()
    }

    fun visibleCount(): Int = visibleSeries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_series, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val series = visibleSeries[position]
        holder.name.text = series.name

        // The rating view is made visible again here because a recycled holder may still be hidden
        // from an earlier unrated series. Null and blank ratings are both hidden.
        if (!series.rating.isNullOrBlank()) {
            holder.rating.visibility = View.VISIBLE
            // A rating of "8.1" is shown as "★ 8.1".
            holder.rating.text = "\u2605 " + series.rating
        } else {
            holder.rating.visibility = View.GONE
        }

        // Glide loads the poster URL into the image view and crops it to fill the view.
        Glide.with(holder.itemView.context)
            .load(series.posterUrl)
            .centerCrop()
            .into(holder.poster)

        // On focus, the poster grows to 1.035 times its size over 150 ms and the name turns dark.
        // Losing focus restores scale 1 and white text.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                holder.poster.animate().scaleX(1.035f).scaleY(1.035f).setDuration(150).start()
                holder.name.setTextColor(Color.rgb(35, 28, 32))
            } else {
                holder.poster.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                holder.name.setTextColor(Color.WHITE)
            }
        }

        holder.itemView.setOnClickListener {
            onClicked(series)
        }

        // Returning true marks the long click as handled, so no normal click follows it.
        holder.itemView.setOnLongClickListener {
            onLongClicked(series)
            true
        }
    }

    override fun getItemCount(): Int = visibleSeries.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val poster: ImageView = itemView.findViewById(R.id.seriesPoster)
        val name: TextView = itemView.findViewById(R.id.seriesName)
        val rating: TextView = itemView.findViewById(R.id.seriesRating)
    }
}
