/*
 * Supplies RandomBase with the Random held by its own RandomStorage.
 */
package app.random

import java.util.Random

class RandomHolder : RandomBase() {
    private val implStorage = RandomStorage()

    override fun getRandom(): Random {
        return implStorage.get()
    }

}
