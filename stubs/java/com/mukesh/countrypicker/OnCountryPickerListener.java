// Stand-in for com.mukesh.countrypicker.OnCountryPickerListener (mukesh CountryPicker library, not
// served by any registry here): told which country was picked.
package com.mukesh.countrypicker;

public interface OnCountryPickerListener {

    void onSelectCountry(Country country);
}
