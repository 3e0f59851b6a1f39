package platform

import random.core.RandomSource
import random.threadlocal.ThreadLocalRandomImpl

/**
 * The implementations that this platform provides.
 */
object implementations {
    fun defaultRandom(): RandomSource = ThreadLocalRandomImpl()
}
