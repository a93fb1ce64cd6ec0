/*
 * Shows a list of season numbers as focusable rows labelled "Season N", and passes the chosen
 * number to onClicked when a row is clicked. Each row grows to 1.06 times its size over 130 ms
 * when focused and shrinks back when focus leaves.
 */
package com.example.a961tv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SeasonAdapter(
    private val onClicked: (Int) -> Unit
) : RecyclerView.Adapter<SeasonAdapter.ViewHolder>() {

    private val seasons = mutableListOf<Int>()

    /**
     * Replaces the whole list and redraws every row, without computing item-level changes.
     */
    fun submitList(items: List<Int>) {
        seasons.clear()
        seasons.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_season, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val season = seasons[position]
        // For example, a season number of 2 is shown as "Season 2".
        holder.name.text = "Season $season"

        // Listeners are set again on each bind because holders are recycled, so each one must
        // capture the season at its current position.
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            view.animate()
                .scaleX(if (hasFocus) 1.06f else 1f)
                .scaleY(if (hasFocus) 1.06f else 1f)
                .setDuration(130)
                .start()
        }

        holder.itemView.setOnClickListener { onClicked(season) }
    }

    override fun getItemCount(): Int = seasons.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.seasonName)
    }
}
