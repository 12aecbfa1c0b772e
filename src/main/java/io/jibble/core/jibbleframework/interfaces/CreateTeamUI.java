/*
 * Declares the team-creation form view: errors for name, staff size, phone, industry and country,
 * pickers with selected values for country, staff size and industry, and the dial code. It also
 * moves on to the company profile or invite screens.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.GenericUI;

import java.util.HashMap;

public interface CreateTeamUI extends GenericUI {

    void showInvalidTeamName();

    void showInvalidStaffSize();

    void showInvalidPhoneNumber();

    void showCountryPicker();

    void showPhoneNumberDialCode(String dialCode);

    void showSelectedCountry(String stringOfCountry);

    void showInvalidIndustry();

    void showInvalidCountry();

    /**
     * Hands the next screen a String-to-String map.
     */
    void showCompanyProfileScreen(HashMap<String, String> passData);

    void maxPhoneDigitsExceedWarning();

    void showInviteMembersScreen();

    void showNumberOfStuffPicker(String selectedTitle, CharSequence[] items);

    void showSelectedStaffSize(String stringOfStaffSize);

    void showTeamIndustryPicker(String selectedTitle, CharSequence[] items);

    void showSelectedIndustry(String stringOfIndustry);

    void showPhoneFormatWrong();

}
