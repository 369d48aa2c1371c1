/*
 * Returns the calling thread's ThreadLocalRandom, so each thread gets its own generator.
 */
package random.threadlocal

import random.source.RandomSource

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {

    override fun random(): Random {
        return ThreadLocalRandom.current()
    }

}
