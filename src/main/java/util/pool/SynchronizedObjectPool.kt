/*
 * Runs ObjectPool's acquire and release inside one shared lock so concurrent calls cannot
 * interleave. push is not wrapped.
 */
package util.pool

class SynchronizedObjectPool(maxSize: Int) : ObjectPool(maxSize) {

    val lock = Any()

    override fun acquire(): Any? {
        return synchronized(lock) {
            super.acquire()
        }
    }

    override fun release(instance: Any): Boolean {
        return synchronized(lock) {
            super.release(instance)
        }
    }

}
