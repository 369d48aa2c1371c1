package random.source

import java.util.Random

// Supplies the java.util.Random to draw from; each source decides which one (per thread, pooled...)
abstract class RandomSource {

    abstract fun random(): Random

}
