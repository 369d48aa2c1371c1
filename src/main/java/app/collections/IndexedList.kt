package app.collections

/**
 * Read-only list over indexed storage: subclasses give size and get(index), the rest (iteration,
 * equality, sub lists) comes from AbstractList. [kind] tells the lists built on it apart
 * (0: enum entries).
 */
abstract class IndexedList<E>(val kind: Int) : AbstractList<E>()
