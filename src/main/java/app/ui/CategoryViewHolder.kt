/*
 * Holds references to a category row's title, subtitle and nested channel list, looked up once by
 * id when the holder is built so binding code can reuse them.
 */
package app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorridex.tv.R
import recycler.BaseViewHolder

class CategoryViewHolder(adapter: ContentAdapter, view: View,) : BaseViewHolder(view) {
    val categoryTitle: TextView = view.findViewById(R.id.categoryTitle3)
    val channelRecycler: RecyclerView = view.findViewById(R.id.channelRecyclerView3)
    val subtitleText: TextView = view.findViewById(R.id.SeriesSubtitle)
}
