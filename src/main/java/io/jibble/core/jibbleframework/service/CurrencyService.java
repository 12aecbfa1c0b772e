/*
 * Returns the currency code of the default locale's country, using java.util.Currency.
 */
package io.jibble.core.jibbleframework.service;

import java.util.Currency;
import java.util.Locale;

public class CurrencyService {

    public String getCurrencyCode() {
        return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    }
}
