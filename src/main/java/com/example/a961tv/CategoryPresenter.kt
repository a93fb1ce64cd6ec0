/*
 * Binds the rows of a leanback category grid. Each view holder inflates item_live_category once,
 * and binding puts the item's categoryName into the categoryName text view.
 */
package com.example.a961tv

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.Presenter

/**
 * Shows an XtreamCategory's name in a leanback grid.
 */
class CategoryPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_live_category, parent, false)
        return ViewHolder(view)
    }

    /**
     * The cast throws ClassCastException if the grid holds anything other than XtreamCategory
     * items.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        viewHolder.view.findViewById<TextView>(R.id.categoryName).text =
            (item as XtreamCategory).categoryName
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }
}
