/*
 * Backs RandomBase with ThreadLocalRandom, looked up on every access so each calling thread uses
 * its own generator.
 */
package random.threadlocal

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.core.RandomBase

internal class ThreadLocalRandomImpl : RandomBase() {
    override val random: Random get() = ThreadLocalRandom.current()
}
