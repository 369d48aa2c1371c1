/*
 * Hands out whatever the IndexedSupplier returns, cast to Random.
 */
package random.source

import java.util.Random

import supplier.IndexedSupplier

class PooledRandomSource : RandomSource() {

    val pool = IndexedSupplier(4)
    override fun random(): Random = pool.get() as Random

}
