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

    fun getFullName(): String {
        // A null name part is rendered as the text "null", so a missing last name gives "First
        // null".
        return firstName + " " + lastName
    }
}
