/*
 * Gives RandomBase a Random read from its RandomStorage on every access rather than cached.
 */
package random.core

import java.util.Random

internal class StorageRandom : RandomBase() {
    private val implStorage = RandomStorage()

    override val random: Random get() = implStorage.get()
}
