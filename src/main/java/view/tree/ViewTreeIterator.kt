/*
 * The iterator has two modes chosen by its constructor. Mode 0 walks the descendants of a view
 * group depth-first in pre-order, with state as a stack of parent-level child iterators. Mode 1
 * applies a MappedSequence's transformer to each element of its sequence. In view mode, next
 * descends into a group that has children and saves the current iterator, and otherwise pops saved
 * levels until one has views left.
 */
package view.tree

import android.view.View
import android.view.ViewGroup

import androidx.core.view.iterator
import stubs.lib.MappedSequence

import java.util.ArrayList

// Mode 0 walks a view hierarchy depth-first; mode 1 maps each item of a sequence
class ViewTreeIterator : Iterator<Any?> {

    val mode: Int
    val state: Any
    var iterator: Iterator<*>

    constructor(children: Iterator<View>) {
        mode = 0
        state = ArrayList<Iterator<*>>()
        iterator = children
    }

    constructor(sequence: MappedSequence) {
        mode = 1
        state = sequence
        iterator = sequence.sequence.iterator()
    }

    /**
     * In view mode, the popping in next keeps the current iterator on a level with views left,
     * unless the whole tree is done.
     */
    override fun hasNext(): Boolean = when (mode) {
        0 -> iterator.hasNext()
        else -> iterator.hasNext()
    }

    /**
     * Example: the root's children are A, a group holding B, and C. next returns A and saves the
     * root iterator, then returns B, finds B's level empty and pops back, and then returns C.
     */
    override fun next(): Any? = when (mode) {
        0 -> {
            val item = iterator.next()
            @Suppress("UNCHECKED_CAST")
            val stack = state as ArrayList<Iterator<*>>
            val view = item as View
            val group = view as? ViewGroup
            val childIterator: Iterator<*>? = if (group != null) group.iterator() else null

            // An empty group counts as a leaf, so no iterator is saved only to be popped straight
            // away.
            if (childIterator != null && childIterator.hasNext()) {
                stack.add(iterator)
                iterator = childIterator
            } else {
                // Go back up until a parent level still has views left
                while (!iterator.hasNext() && stack.isNotEmpty()) {
                    iterator = stack.last()
                    // Popping after reading the last entry restores the parent level saved when
                    // descending.
                    stack.removeLast()
                }
            }

            item
        }
        else -> {
            @Suppress("UNCHECKED_CAST")
            val transformer = (state as MappedSequence).transformer as (Any?) -> Any?
            transformer(iterator.next())
        }
    }

}
