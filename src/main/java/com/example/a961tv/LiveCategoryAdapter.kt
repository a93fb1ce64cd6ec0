/*
 * A RecyclerView adapter that lists Live TV categories and reports the focus and click of each row
 * through the two callbacks passed to its constructor. submitList replaces the whole backing list
 * and redraws every row, so callers pass the complete list each time. Each bind rewires the row's
 * listeners to its current category.
 */
package com.example.a961tv

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class LiveCategoryAdapter(
    private val onCategoryFocused: (XtreamCategory) -> Unit,
    private val onCategoryClicked: (XtreamCategory) -> Unit
) : RecyclerView.Adapter<LiveCategoryAdapter.CategoryViewHolder>() {

    /**
     * Elements are copied in by submitList, so later changes to the caller's list do not show
     * until it is submitted again.
     */
    private val categories = mutableListOf<XtreamCategory>()

    fun submitList(newItems: List<XtreamCategory>) {
        categories.clear()
        categories.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_live_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.name.text = category.categoryName

        // A row whose id is "__favorites__" gets pink text; all other rows get light grey.
        if (category.categoryId == "__favorites__") {
            holder.name.setTextColor(Color.rgb(255, 102, 196))
        } else {
            holder.name.setTextColor(Color.rgb(237, 237, 237))
        }

        // Listeners are set on every bind so that a recycled row reports its new category. Focus
        // scales the row to 1.035 over 140 ms and calls onCategoryFocused; losing focus only
        // scales it back to 1.
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                view.animate()
                    .scaleX(1.035f)
                    .scaleY(1.035f)
                    .setDuration(140)
                    .start()

                onCategoryFocused(category)
            } else {
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(140)
                    .start()
            }
        }

        holder.itemView.setOnClickListener {
            onCategoryClicked(category)
        }
    }

    override fun getItemCount(): Int = categories.size

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder and reused across binds.
         */
        val name: TextView = itemView.findViewById(R.id.categoryName)
    }
}
