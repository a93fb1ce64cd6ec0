/*
 * Builds and fills the focusable cards of the home menu for a Leanback row. onCreateViewHolder
 * assembles each card in code as a vertical LinearLayout holding an icon, a flexible spacer, a
 * title and a subtitle. It stores those children in the root's tag as HomeCardViews, so binding
 * needs no view lookups. onBindViewHolder reads that tag, copies the HomeMenuItem text, picks an
 * icon from its MenuType and paints the background for the current focus state. Both the focus
 * listener and the bind call createCardBackground, so the gradient follows focus whether the card
 * is rebound or focus moves.
 */
package com.example.a961tv

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.leanback.widget.Presenter

class HomeMenuPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.BOTTOM
            setPadding(34, 30, 34, 30)
            // Sizes and paddings in this method are plain pixel values with no density conversion;
            // the card is 470 by 285.
            layoutParams = ViewGroup.LayoutParams(470, 285)
            isFocusable = true
            isFocusableInTouchMode = true

            // Clipping to the outline follows the rounded background set later. Elevation,
            // translationZ and the state animator are cleared so focus adds no shadow, only scale
            // and background changes.
            clipToOutline = true
            elevation = 0f
            translationZ = 0f
            stateListAnimator = null
        }

        val icon = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(52, 52)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageTintList = ColorStateList.valueOf(
                Color.rgb(35, 32, 34)
            )
        }

        val spacer = Space(context).apply {
            // Zero height with weight 1 makes the spacer take all leftover height, pushing the
            // icon to the top and the text to the bottom.
            layoutParams = LinearLayout.LayoutParams(
                1,
                0,
                1f
            )
        }

        val title = TextView(context).apply {
            setTextColor(Color.rgb(28, 26, 27))
            textSize = 30f
            typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
        }

        val subtitle = TextView(context).apply {
            setTextColor(Color.rgb(88, 77, 84))
            textSize = 14f
            setPadding(0, 7, 0, 0)
        }

        root.addView(icon)
        root.addView(spacer)
        root.addView(title)
        root.addView(subtitle)

        // onBindViewHolder casts this tag back, so every card must carry it before it is bound.
        root.tag = HomeCardViews(icon, title, subtitle)

        // Gaining focus swaps in the brighter gradient and scales to 1.055 over 160 ms; losing
        // focus restores the plain gradient and scale 1.
        root.setOnFocusChangeListener { view, hasFocus ->
            view.background = createCardBackground(hasFocus)

            if (hasFocus) {
                view.animate()
                    .scaleX(1.055f)
                    .scaleY(1.055f)
                    .setDuration(160)
                    .start()
            } else {
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(160)
                    .start()
            }
        }

        return ViewHolder(root)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // Any item that is not a HomeMenuItem makes this cast throw ClassCastException.
        val menu = item as HomeMenuItem
        val card = viewHolder.view
        val views = card.tag as HomeCardViews

        views.title.text = menu.title
        views.subtitle.text = menu.subtitle

        // This when is used as a value, so it must cover every MenuType, and a new type needs its
        // own icon branch here.
        views.icon.setImageResource(
            when (menu.type) {
                MenuType.LIVE -> R.drawable.ic_tv
                MenuType.MOVIES -> R.drawable.ic_play
                MenuType.SERIES -> R.drawable.ic_movie
            }
        )

        // A recycled card may still carry an older background, so it is repainted to match its
        // present focus.
        card.background = createCardBackground(card.hasFocus())
    }

    /**
     * Left empty because each bind overwrites the text, icon and background.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

    /**
     * Returns a new drawable on each call with a three-stop top-left to bottom-right gradient.
     * Focused cards get lighter pinks and a 3 px stroke; unfocused cards get a 1 px stroke.
     */
    private fun createCardBackground(focused: Boolean): GradientDrawable {
        val colors = if (focused) {
            intArrayOf(
                Color.rgb(255, 250, 252),
                Color.rgb(255, 201, 233),
                Color.rgb(255, 102, 196)
            )
        } else {
            intArrayOf(
                Color.rgb(248, 246, 245),
                Color.rgb(250, 218, 237),
                Color.rgb(238, 126, 194)
            )
        }

        return GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            colors
        ).apply {
            // The radius of 30 gives the rounded outline that the root clips to.
            cornerRadius = 30f

            if (focused) {
                setStroke(3, Color.rgb(255, 225, 243))
            } else {
                setStroke(1, Color.rgb(220, 191, 208))
            }
        }
    }
}
