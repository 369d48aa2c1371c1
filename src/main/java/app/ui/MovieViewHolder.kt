package app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorridex.tv.R
import recycler.BaseViewHolder

/**
 * Holds a movie category row: title, subtitle and the nested movie RecyclerView.
 */
class MovieViewHolder(view: View) : BaseViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.MovieTitle)
    val recyclerView: RecyclerView = view.findViewById(R.id.MovieRecyclerView)
    val subtitleView: TextView = view.findViewById(R.id.MovieSubtitle)
}
