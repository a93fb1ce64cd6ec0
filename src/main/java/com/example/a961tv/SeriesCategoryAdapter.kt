/*
 * Shows category names in a RecyclerView and forwards two events: focus gain, which also scales
 * the row up slightly for D-pad navigation, and click. The list is replaced as a whole through
 * submitList, and every row is redrawn each time.
 */
package com.example.a961tv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SeriesCategoryAdapter(
    private val onFocused: (XtreamCategory) -> Unit,
    private val onClicked: (XtreamCategory) -> Unit
) : RecyclerView.Adapter<SeriesCategoryAdapter.ViewHolder>() {

    private val categories = mutableListOf<XtreamCategory>()

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * affect the displayed rows until the next call.
     */
    fun submitList(items: List<XtreamCategory>) {
        categories.clear()
        categories.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_series_category, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = categories[position]
        holder.name.text = item.categoryName

        // The listeners are set again on every bind because holders are recycled, and each lambda
        // captures the item bound at that moment.
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Scales the row up 3% over 140 ms. onFocused runs on every focus gain, including
                // when focus returns to the same row.
                view.animate().scaleX(1.03f).scaleY(1.03f).setDuration(140).start()
                onFocused(item)
            } else {
                view.animate().scaleX(1f).scaleY(1f).setDuration(140).start()
            }
        }

        holder.itemView.setOnClickListener {
            onClicked(item)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.categoryName)
    }
}
