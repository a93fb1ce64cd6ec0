package com.example.a961tv

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * Feeds a RecyclerView with XtreamMovie posters and supports filtering by name on the device. It
 * keeps the full list and a visible subset: submitList resets both, filter rebuilds the subset
 * from the full list, and binding and counts read only the subset. Each bind loads the poster with
 * Glide, hides a blank rating, sets the focus animation and passes clicks to onMovieClicked.
 */
class MovieAdapter(

    private val onMovieClicked: (XtreamMovie) -> Unit

) : RecyclerView.Adapter<MovieAdapter.MovieViewHolder>() {

    /**
     * Holds the master copy; only filter reads it, and only submitList replaces it.
     */
    private val allMovies = mutableListOf<XtreamMovie>()

    private val visibleMovies = mutableListOf<XtreamMovie>()

    /**
     * Copies the items into both lists, so any active filter is cleared by a new submit.
     */
    fun submitList(items: List<XtreamMovie>) {

        allMovies.clear()
        allMovies.addAll(items)

        visibleMovies.clear()
        visibleMovies.addAll(items)

        notifyDataSetChanged()
    }

    /**
     * Matches a case-insensitive substring of the name against the trimmed query. For example, "
     * Star " becomes "star" and matches "Lone STAR". A blank query restores the full list. The
     * whole dataset is redrawn because any number of rows may change.
     */
    fun filter(query: String) {

        val search =
            query
                .trim()
                .lowercase()

        visibleMovies.clear()

        if (search.isEmpty()) {

            visibleMovies.addAll(allMovies)

        } else {

            visibleMovies.addAll(
                allMovies.filter {

                    it.name
                        .lowercase()
                        .contains(search)
                }
            )
        }

        notifyDataSetChanged()
    }

    /**
     * Returns the count after the current filter, the same value as getItemCount.
     */
    fun visibleCount(): Int {

        return visibleMovies.size
    }

    override fun onCreateViewHolder(

        parent: ViewGroup,

        viewType: Int

    ): MovieViewHolder {

        val view =
            LayoutInflater
                .from(parent.context)
                .inflate(
                    R.layout.item_movie,
                    parent,
                    false
                )

        return MovieViewHolder(view)
    }

    override fun onBindViewHolder(

        holder: MovieViewHolder,

        position: Int

    ) {

        val movie = visibleMovies[position]

        holder.name.text = movie.name

        // A null, empty or whitespace-only rating hides the view; otherwise the rating is shown
        // after a star.
        if (!movie.rating.isNullOrBlank()) {

            holder.rating.visibility = View.VISIBLE

            holder.rating.text =
                "★ ${movie.rating}"

        } else {

            holder.rating.visibility = View.GONE
        }

        Glide.with(holder.itemView.context)

            .load(movie.posterUrl)

            .centerCrop()

            .into(holder.poster)

        // The listener is set again on every bind because holders are reused for other movies.
        // Gaining focus scales the poster up by 3.5% over 150 ms and darkens the name; losing
        // focus reverses both.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->

            if (hasFocus) {

                holder.poster.animate()

                    .scaleX(1.035f)

                    .scaleY(1.035f)

                    .setDuration(150)

                    .start()

                holder.name.setTextColor(
                    Color.rgb(
                        35,
                        28,
                        32
                    )
                )

            } else {

                holder.poster.animate()

                    .scaleX(1f)

                    .scaleY(1f)

                    .setDuration(150)

                    .start()

                holder.name.setTextColor(
                    Color.WHITE
                )
            }
        }

        // The lambda captures the movie bound at this moment, so a reused holder reports its
        // current movie.
        holder.itemView.setOnClickListener {

            onMovieClicked(movie)
        }
    }

    override fun getItemCount(): Int {

        return visibleMovies.size
    }

    /**
     * Looks up the three child views once per holder instead of on every bind.
     */
    class MovieViewHolder(

        itemView: View

    ) : RecyclerView.ViewHolder(itemView) {

        val poster: ImageView =
            itemView.findViewById(
                R.id.moviePoster
            )

        val name: TextView =
            itemView.findViewById(
                R.id.movieName
            )

        val rating: TextView =
            itemView.findViewById(
                R.id.movieRating
            )
    }
}
