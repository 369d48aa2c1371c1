/*
 * A fixed-capacity stack of pooled objects. release pushes onto the top, acquire pops the most
 * recently released item, and count is the number of filled slots from index 0.
 */
package util.pool

import pooled.PooledObject

open class ObjectPool : Pool {

    val items: Array<Any?>
    var count = 0

    constructor(maxSize: Int) {
        if (maxSize <= 0)
            throw IllegalArgumentException("The max pool size must be > 0")

        items = arrayOfNulls(maxSize)
    }

    // Por defecto es de 256 le damos ese espacio
    constructor() {
        items = arrayOfNulls(256)
    }

    /**
     * Unlike release, push does no duplicate check and silently ignores a full pool.
     */
    fun push(instance: PooledObject) {
        if (count < items.size) {
            items[count] = instance
            count++
        }
    }

    override fun release(instance: Any): Boolean {

        // Identity scan over the filled slots, so releasing the same instance twice throws, while
        // a full pool returns false and keeps nothing.
        val found = (0 until count).any { items[it] === instance }

        if (found)
            throw IllegalStateException("Already in the pool!")

        if (count < items.size) {
            items[count] = instance
            count++
            return true
        }

        return false

    }

    override fun acquire(): Any? {

        if (count > 0) {
            count--
            val result = items[count]
            // Clearing the popped slot drops the pool's reference to the handed-out object.
            items[count] = null
            return result
        }

        return null

    }

}
