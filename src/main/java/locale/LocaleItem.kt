/*
 * Locale entry whose equality and hash come only from its language tag, so items from different
 * providers compare equal when their tags match. Both the string constructor and current() go
 * through the provider that LocaleRegistry returns.
 */
package locale

class LocaleItem(val platformLocale: PlatformLocale) {

    constructor(languageTag: String) : this(LocaleRegistry.localeProvider().fromLanguageTag(languageTag))

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is LocaleItem) return false
        if (this === other) return true
        return languageTag() == other.languageTag()
    }

    override fun hashCode(): Int = languageTag().hashCode()

    fun languageTag(): String {
        return platformLocale.languageTag()
    }

    override fun toString(): String {
        return languageTag()
    }

    companion object {
        /**
         * Takes the first entry of the provider's list, which the Android provider keeps in
         * platform order.
         */
        fun current(): LocaleItem = LocaleRegistry.localeProvider().localeList()[0]
    }
}
