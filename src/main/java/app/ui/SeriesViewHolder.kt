/*
 * Holds a series card's poster, title and badge views, found by id once when the holder is
 * created, for the adapter to fill.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorridex.tv.R
import recycler.BaseViewHolder

class SeriesViewHolder(view: View,) : BaseViewHolder(view) {
    val posterImage: ImageView = view.findViewById(R.id.image_series)
    val titleText: TextView = view.findViewById(R.id.text_series)
    val hdBadge: TextView = view.findViewById(R.id.text_hd_series)
}
