package random.core

import java.util.Random

/**
 * A RandomSource over the java.util.Random that each subclass supplies.
 */
abstract class RandomBase : RandomSource() {
    abstract val random: Random

    override fun nextBits(): Int = random.nextInt()
}
