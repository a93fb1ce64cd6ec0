/*
 * Holds the icon, title and subtitle views of one home card, stored in that card's tag.
 */
package com.example.a961tv

import android.widget.ImageView
import android.widget.TextView

data class HomeCardViews(
    val icon: ImageView,
    val title: TextView,
    val subtitle: TextView
)
