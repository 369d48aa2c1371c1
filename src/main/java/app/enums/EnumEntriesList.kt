/*
 * Exposes a fixed array of enum constants as a read-only list, where lookups use each element's
 * ordinal as its index instead of scanning the array. These lookups give correct answers only when
 * the array holds its constants in ordinal order.
 */
package app.enums

import app.collections.IndexedList

import java.io.Serializable

class EnumEntriesList(val entries: Array<Enum<*>>) :
    IndexedList<Enum<*>>(0), EnumEntries<Enum<*>>, Serializable {

    override val size: Int
        get() = this.entries.size

    override fun contains(element: Enum<*>): Boolean {
        val ordinal = element.ordinal
        // The element belongs here only if it sits at its own ordinal
        val found = if (0 <= ordinal && ordinal < this.entries.size) this.entries[ordinal] else null
        // This is an identity check, so a constant from another enum with the same ordinal gives
        // false. For example, with entries [A, B], a foreign constant of ordinal 1 is not found.
        return found === element
    }

    override fun get(index: Int): Enum<*> {
        val enumArr = this.entries
        val length = enumArr.size
        if (index < 0 || index >= length) {
            throw IndexOutOfBoundsException("index: $index, size: $length")
        }
        return enumArr[index]
    }

    override fun indexOf(element: Enum<*>): Int {
        val ordinal = element.ordinal
        val found = if (0 <= ordinal && ordinal < this.entries.size) this.entries[ordinal] else null
        if (found === element) {
            return ordinal
        }
        return -1
    }

    /**
     * Gives the same result as indexOf, because only the single slot at the ordinal is checked.
     */
    override fun lastIndexOf(element: Enum<*>): Int {
        val ordinal = element.ordinal
        val found = if (0 <= ordinal && ordinal < this.entries.size) this.entries[ordinal] else null
        if (found === element) {
            return ordinal
        }
        return -1
    }
}
