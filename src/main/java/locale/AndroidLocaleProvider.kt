/*
 * Builds the app's LocaleList2 from the Android default LocaleList and caches the result. The
 * cache is rebuilt only when the platform returns a different list instance. The lock guards the
 * saved platform list and the cached result so that they are read and updated together. A language
 * tag becomes a PlatformLocale through java.util.Locale.
 */
package locale

import android.os.LocaleList
import sync.LockObject
import sync.LockProvider
import java.util.Locale

internal class AndroidLocaleProvider : LocaleProvider {

    private var platformLocaleList: LocaleList? = null
    private var cachedLocaleList: LocaleList2? = null

    private val lock: LockObject = LockProvider.createLock()

    override fun localeList(): LocaleList2 {
        val platformLocaleList = LocaleList.getDefault()

        // The cached list is rebuilt only when the platform hands out a different LocaleList instance
        synchronized(lock) {
            val cachedLocaleList = cachedLocaleList
            // The comparison is by reference (===), not by content, so an equal but new LocaleList
            // instance still triggers a rebuild.
            if (cachedLocaleList != null && platformLocaleList === this.platformLocaleList) {
                return cachedLocaleList
            }

            val localeList = platformLocaleList.createLocaleList()

            this.platformLocaleList = platformLocaleList
            this.cachedLocaleList = localeList

            return localeList
        }
    }

    override fun fromLanguageTag(languageTag: String): PlatformLocale {
        val locale: Locale = Locale.forLanguageTag(languageTag)
        return JavaPlatformLocale(locale)
    }
}

/**
 * Keeps the platform's order, so index 0 stays the user's first choice.
 */
private fun LocaleList.createLocaleList(): LocaleList2{
    val size = this.size()
    val appLocales = ArrayList<LocaleItem>(size)
    for (index in 0 until size) {
        val platformLocale = JavaPlatformLocale(this.get(index))
        appLocales.add(LocaleItem(platformLocale))
    }

    return LocaleList2(appLocales)
}
