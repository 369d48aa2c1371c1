package view.tree

import android.view.View
import android.view.ViewGroup

import androidx.core.view.iterator

// Yields the view itself, then every view below it
fun traverse(view: View): Sequence<Any?> = sequence {

    yield(view)

    if (view is ViewGroup)
        // Only a ViewGroup has descendants, so a plain view yields just itself.
        yieldAll(ViewTreeIterator(view.iterator()))

}
