/*
 * Shows a searchable list of channels in a RecyclerView, each row with its name and a Glide-loaded
 * icon. submitList replaces the full set and resets the visible set. filter rebuilds the visible
 * subset from the full set, and binding and counts read only that subset. Clicks and long clicks
 * pass the bound channel to the callbacks given at construction.
 */
package com.example.a961tv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class LiveChannelAdapter(
    private val onChannelClicked: (XtreamChannel) -> Unit,
    private val onChannelLongClicked: (XtreamChannel) -> Unit
) : RecyclerView.Adapter<LiveChannelAdapter.ChannelViewHolder>() {

    /**
     * Full set that filter reads from; visibleChannels is what adapter positions index into.
     */
    private val allChannels: MutableList<XtreamChannel> = mutableListOf()
    private val visibleChannels: MutableList<XtreamChannel> = mutableListOf()

    fun submitList(newItems: List<XtreamChannel>) {
        allChannels.clear()
        allChannels.addAll(newItems)
        visibleChannels.clear()
        visibleChannels.addAll(newItems)
        notifyDataSetChanged()
    }

    fun filter(query: String) {
        // Case-insensitive substring match, so "News" matches a channel named "World news hd".
        val normalizedQuery = query.trim().lowercase()
        visibleChannels.clear()

        // A blank or whitespace-only query such as "  " trims to empty and restores every channel.
        if (normalizedQuery.isEmpty()) {
            visibleChannels.addAll(allChannels)
        } else {
            allChannels.forEach { channel ->
                if (channel.name.lowercase().contains(normalizedQuery)) {
                    visibleChannels.add(channel)
                }
            }
        }

        notifyDataSetChanged()
    }

    fun visibleCount(): Int = visibleChannels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_channel, parent, false)
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = visibleChannels[position]
        holder.name.text = channel.name

        Glide.with(holder.itemView.context)
            .load(channel.iconUrl)
            .fitCenter()
            .into(holder.icon)

        // Listeners are set again on each bind because holders are recycled, so each one captures
        // the channel now at this position.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                holder.icon.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
            } else {
                holder.icon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
            }
        }

        holder.itemView.setOnClickListener { onChannelClicked(channel) }
        holder.itemView.setOnLongClickListener {
            onChannelLongClicked(channel)
            // Returning true consumes the long press so no ordinary click follows.
            true
        }
    }

    override fun getItemCount(): Int = visibleChannels.size

    class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.channelIcon)
        val name: TextView = itemView.findViewById(R.id.channelName)
    }
}
