// Stand-in for com.mukesh.countrypicker.CountryPicker (mukesh CountryPicker library, not served by
// any registry here). Lists every region libphonenumber knows a dial code for, named in the default
// locale and sorted by name. The dialog is a plain list: picking a country tells the listener and
// closes it.
package com.mukesh.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryPicker {

    private static final String DIALOG_TAG = "COUNTRY_PICKER";

    private static List<Country> countries;

    private final OnCountryPickerListener listener;

    private CountryPicker(Builder builder) {
        this.listener = builder.listener;
    }

    /**
     * Shows the list as a dialog fragment of the given manager.
     */
    public void showDialog(FragmentManager fragmentManager) {
        CountryPickerDialog dialog = new CountryPickerDialog();
        dialog.picker = this;
        dialog.show(fragmentManager, DIALOG_TAG);
    }

    /**
     * The listed country with this ISO code (any case), or null.
     */
    public Country getCountryByISO(String countryIsoCode) {
        for (Country country : getAllCountries()) {
            if (country.getCode().equalsIgnoreCase(countryIsoCode)) {
                return country;
            }
        }
        return null;
    }

    private static synchronized List<Country> getAllCountries() {
        if (countries == null) {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            List<Country> list = new ArrayList<>();
            for (String code : phoneNumberUtil.getSupportedRegions()) {
                int dialCode = phoneNumberUtil.getCountryCodeForRegion(code);
                list.add(new Country(code, new Locale("", code).getDisplayCountry(), "+" + dialCode));
            }
            final Collator collator = Collator.getInstance();
            Collections.sort(list, (first, second) -> collator.compare(first.getName(), second.getName()));
            countries = Collections.unmodifiableList(list);
        }
        return countries;
    }

    public static class Builder {
        private OnCountryPickerListener listener;

        /**
         * The dialog itself is built with the context of the activity it is shown in.
         */
        public Builder with(Context context) {
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }

    /**
     * The list dialog. The listener cannot be kept across a recreation of the activity, so a
     * restored copy (without picker) closes itself.
     */
    public static class CountryPickerDialog extends DialogFragment {
        private CountryPicker picker;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (picker == null) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final List<Country> list = getAllCountries();
            CharSequence[] items = new CharSequence[list.size()];
            for (int index = 0; index < list.size(); index++) {
                items[index] = list.get(index).getName() + " (" + list.get(index).getDialCode() + ")";
            }
            return new AlertDialog.Builder(requireContext())
                    .setTitle("Select Country")
                    .setItems(items, (dialog, which) -> {
                        if (picker != null && picker.listener != null) {
                            picker.listener.onSelectCountry(list.get(which));
                        }
                    })
                    .create();
        }
    }
}
