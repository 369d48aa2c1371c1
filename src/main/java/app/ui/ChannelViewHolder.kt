/*
 * Holds a channel row's name, poster and badge views, and attaches a ChannelClickListener to the
 * whole row. It passes itself so that a click can read the row's current adapter position.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorridex.tv.R
import recycler.BaseViewHolder

class ChannelViewHolder(adapter: ContentAdapter, view: View,) : BaseViewHolder(view) {
    val nameText: TextView = view.findViewById(R.id.textViewRecycler)
    val posterImage: ImageView = view.findViewById(R.id.poster_image)
    val hdBadge: TextView = view.findViewById(R.id.text_hd_tv)

    init {
        view.setOnClickListener(
            ChannelClickListener(this, adapter, view)
        )
    }
}
