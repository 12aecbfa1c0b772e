/*
 * Holds an author's optional names, parsed from a map, and joins them into one display name.
 */
package io.jibble.core.jibbleframework.domain

data class Author(val firstName: String?, val lastName: String?) {
    companion object {
        fun parseAuthor(map: Map<String, Any?>?): Author? {
            if (map == null) return null
            val author = Author(
                    Mapper.map(map["firstName"])
                    , Mapper.map(map["lastName"]))
            return author
        }
    }

    /**
     * Null parts are skipped, so ("A", null) gives "A", and two nulls give an empty string.
     */
    val fullName: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ")
}
