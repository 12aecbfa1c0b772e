/*
 * Wraps a java.util.Locale and reports its BCP 47 language tag.
 */
package locale

import java.util.Locale

internal class JavaPlatformLocale(private val javaLocale: Locale) : PlatformLocale {
    val locale: Locale
        get() = javaLocale

    override fun languageTag(): String {
        return javaLocale.toLanguageTag()
    }
}
