/*
 * Holds one list row's views, a title, a subtitle and a nested RecyclerView, found once when the
 * holder is created, plus a new ContentAdapter for that row.
 */
package app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorridex.tv.R

class TvRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.TVTitle)
    val recyclerView: RecyclerView = itemView.findViewById(R.id.TVRecyclerView)
    val subtitleView: TextView = itemView.findViewById(R.id.TVSubtitle)
    val innerAdapter: ContentAdapter = ContentAdapter()
}
