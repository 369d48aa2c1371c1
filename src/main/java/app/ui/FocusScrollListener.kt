/*
 * Three focus listeners share one body: when their item gains focus, they smooth-scroll its
 * horizontal RecyclerView so the item's left edge lands on the list's start padding. Each listener
 * works on the view it was built with and reads that view's parent, not the view passed to
 * onFocusChange.
 */
package app.ui

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FocusScrollListener(
    val view: View
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {

        // The cast throws if the held view is detached or its parent is not a RecyclerView, so the
        // listener must only fire while the item sits in the list.
        val viewParent = this.view.parent as RecyclerView
        val layoutManager = viewParent.layoutManager as LinearLayoutManager

        if (hasFocus) {
            val left = this.view.left
            val parentPaddingStart = viewParent.paddingStart

            // Scroll the focused item back to the list's start padding
            if (left > parentPaddingStart)
                // Example: left 120 and start padding 32 scroll the list 88 pixels. An item
                // already at or before the padding is left where it is.
                viewParent.smoothScrollBy(left - parentPaddingStart, 0)
        }

    }

}

/**
 * Same behaviour as FocusScrollListener, attached to another list.
 */
class FocusScrollListenerCat(
    val view: View
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {

        val viewParent = this.view.parent as RecyclerView
        val layoutManager = viewParent.layoutManager as LinearLayoutManager

        if (hasFocus) {

            val left = this.view.left
            val parentPaddingStart = viewParent.paddingStart

            // Scroll the focused item back to the list's start padding
            if (left > parentPaddingStart)
                viewParent.smoothScrollBy( left - parentPaddingStart, 0)

        }

    }

}

/**
 * Same behaviour as FocusScrollListener, attached to another list.
 */
class FocusScrollListenerSerie(
    val view: View
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {

        val viewParent = this.view.parent as RecyclerView
        val layoutManager = viewParent.layoutManager as LinearLayoutManager

        if (hasFocus) {

            val left = this.view.left
            val parentPaddingStart = viewParent.paddingStart

            // Scroll the focused item back to the list's start padding
            if (left > parentPaddingStart)
                viewParent.smoothScrollBy( left - parentPaddingStart, 0)

        }

    }

}
