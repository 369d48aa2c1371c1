package supplier

import java.util.Random

/**
 * Per-thread value chosen by [index]: index 4 supplies a java.util.Random, made once per thread
 * on the first get(). Other indexes supply nothing.
 */
class IndexedSupplier(val index: Int) : ThreadLocal<Any?>() {

    override fun initialValue(): Any? = when (index) {
        4 -> Random()
        else -> null
    }

}
