package io.jibble.core.jibbleframework.helpers

/**
 * Parses a decimal integer; null or unparsable text gives 0.
 */
fun intValueOf(value: String?): Int {
    // Surrounding spaces or values outside Int range also give 0, e.g. " 7".
    return value?.toIntOrNull() ?: 0
}
