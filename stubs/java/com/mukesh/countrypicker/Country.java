// Stand-in for com.mukesh.countrypicker.Country (mukesh CountryPicker library, not served by any
// registry here): a country the picker lists, with its ISO code, display name and dial code.
package com.mukesh.countrypicker;

public class Country {

    private final String code;
    private final String name;
    private final String dialCode;

    Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    /**
     * Upper-case ISO 3166 alpha-2 code, e.g. "DE".
     */
    public String getCode() {
        return code;
    }

    /**
     * Name in the default locale's language, e.g. "Germany".
     */
    public String getName() {
        return name;
    }

    /**
     * International dial code with a leading plus, e.g. "+49".
     */
    public String getDialCode() {
        return dialCode;
    }
}
