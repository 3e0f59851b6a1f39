package random.core

import java.util.Random

/**
 * One java.util.Random per thread.
 */
internal class RandomStorage : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
