/*
 * Holds a color code and a duration, both as strings, for one pie entry.
 */
package io.jibble.core.jibbleframework.domain

class PieEntryData(val colorCode: String, val duration: String)
