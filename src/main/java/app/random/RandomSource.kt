/*
 * Declares an int source; its companion Default forwards each nextInt to one instance fetched once
 * from nd.b_2.a.b().
 */
package app.random

import java.io.Serializable

abstract class RandomSource {
    abstract fun nextInt(): Int

    /**
     * Default implementation of a random source
     */
    companion object Default : RandomSource(), Serializable {
        private val defaultImpl: RandomSource = nd.b_2.a.b()

        override fun nextInt(): Int {
            return defaultImpl.nextInt()
        }
    }
}
