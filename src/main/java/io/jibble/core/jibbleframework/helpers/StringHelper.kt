/*
 * Thin string utilities: join delegates to Android's TextUtils, and the companion turns null into
 * an empty string.
 */
package io.jibble.core.jibbleframework.helpers

import android.text.TextUtils

class StringHelper {

    fun join(delimiter: String, array: List<String>): String {
        return TextUtils.join(delimiter, array)
    }

    companion object {
        fun emptyStringIfNull(string: String?): String {
            return string ?: ""
        }
    }

}
