/*
 * Casts an untyped value to whatever type the caller expects, and passes null through as null.
 */
package io.jibble.core.jibbleframework.domain

class Mapper {

    companion object{
        fun <T> map(o: Any?): T? {
            return if (o == null) {
                null
            } else {
                o as T
            }
        }
    }


}
