/*
 * Gives a one-item locale list built from the JVM default locale. Language tags are turned into
 * locales with Locale.forLanguageTag.
 */
package locale

import java.util.Locale

internal class JavaLocaleProvider : LocaleProvider {
    override fun localeList(): LocaleList2 {
        val javaLocale = Locale.getDefault()
        val platformLocale = JavaPlatformLocale(javaLocale)
        val localeItem = LocaleItem(platformLocale)
        val localeList = listOf(localeItem)
        return LocaleList2(localeList)
    }

    override fun fromLanguageTag(languageTag: String): PlatformLocale {
        val javaLocale = Locale.forLanguageTag(languageTag)
        return JavaPlatformLocale(javaLocale)
    }
}
