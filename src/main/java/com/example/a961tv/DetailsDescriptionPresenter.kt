/*
 * Fills the Leanback details description area with a Movie's title, studio and description, and
 * throws ClassCastException if the item is not a Movie.
 */
package com.example.a961tv

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter

class DetailsDescriptionPresenter : AbstractDetailsDescriptionPresenter() {

    override fun onBindDescription(viewHolder: ViewHolder, item: Any) {
        val movie = item as Movie

        // Title
        viewHolder.title.text = movie.title

        // Subtitle (Studio)
        viewHolder.subtitle.text = movie.studio

        // Body (Description)
        viewHolder.body.text = movie.description

    }
}
