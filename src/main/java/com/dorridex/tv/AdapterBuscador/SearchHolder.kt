package com.dorridex.tv.AdapterBuscador

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorridex.tv.R

/**
 * A result row of BuscarActivity. adapter is the results adapter; its activity is the activity that
 * ChannelClickListener type 0 opens the player or the season popup from.
 */
class SearchHolder(view: View, val adapter: SearchAdapter?) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.img_item)
    val title: TextView = view.findViewById(R.id.tv_item)
}
