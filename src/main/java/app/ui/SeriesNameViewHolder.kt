/*
 * Holds a series name row's text view and makes the row focusable so key or remote navigation can
 * land on it.
 */
package app.ui

import android.view.View
import android.widget.TextView
import com.dorridex.tv.R
import recycler.BaseViewHolder

class SeriesNameViewHolder(val adapter: ContentAdapter, view: View,) : BaseViewHolder(view) {
    val nameText: TextView = view.findViewById(R.id.nameTextoSeries)

    init {
        view.isFocusable = true
    }
}
