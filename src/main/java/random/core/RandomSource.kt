/*
 * Defines a source of random bits. Its companion can be used as a RandomSource itself and forwards
 * every call to the platform default, which is resolved once when the companion initializes.
 */
package random.core

import java.io.Serializable
import platform.implementations

public abstract class RandomSource {
    public abstract fun nextBits(): Int

    /**
     * Shared instance that delegates to the platform's default [RandomSource].
     */
    public companion object Default : RandomSource(), Serializable {
        private val implementation: RandomSource = implementations.defaultRandom()

        override fun nextBits(): Int {
            return implementation.nextBits()
        }
    }
}
