package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorridex.tv.R
import recycler.BaseViewHolder

/**
 * Holds one movie tile: poster, title and HD badge, and the adapter whose items it shows.
 */
class MovieGridViewHolder(val adapter: ContentAdapter, view: View) : BaseViewHolder(view) {
    val imageView: ImageView = view.findViewById(R.id.image_movie)
    val titleView: TextView = view.findViewById(R.id.text_movie)
    val hdView: TextView = view.findViewById(R.id.text_hd_movie)
}
