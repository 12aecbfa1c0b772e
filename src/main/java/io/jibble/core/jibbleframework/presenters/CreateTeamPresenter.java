/*
 * Collects the fields for creating a team and passes them on as a string map. loadData fills the
 * industry and staff-size lists and, when the device reports a country, preselects it; the picker
 * callbacks store the chosen values in presenter fields. openCompanyProfileScreen normalizes the
 * phone, runs validate, which stops at the first failing check with a UI message, and only then
 * builds the map for showCompanyProfileScreen. UI must be set before loadData, since country
 * preselection already calls it.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;

import io.jibble.core.jibbleframework.domain.Industry;
import io.jibble.core.jibbleframework.domain.NumberOfStaff;
import io.jibble.core.jibbleframework.interfaces.CreateTeamUI;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.CurrencyService;
import io.jibble.core.jibbleframework.service.DeviceService;

import com.mukesh.countrypicker.Country;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateTeamPresenter {
    public CreateTeamUI UI;
    private Context context;
    private boolean socketStatus;
    /**
     * Both switches default to on, so the map carries "1" for them unless the user turns them off.
     */
    private boolean isSendingProductUpdatesAndPromos = true;
    private boolean isFacialRecognitionEnabled = true;
    /**
     * Dial code without its plus sign, e.g. "+44" becomes "44"; null until a country with a dial
     * code is chosen, and while null phone validation fails.
     */
    private String countryDialCode;
    /**
     * -1 marks not picked yet; a pick stores the chosen item's value, and none of the listed
     * values is -1.
     */
    private int staffNumber = -1;
    private int industry = -1;

    private ArrayList<Industry> industryList = new ArrayList<>();
    private ArrayList<NumberOfStaff> numberStaffList = new ArrayList<>();
    public CrashAnalyticsService crashService = new CrashAnalyticsService();
    public CurrencyService currencyService = new CurrencyService();
    public CompanyService companyService = new CompanyService();
    public DeviceService deviceService = new DeviceService();

    public CreateTeamPresenter(Context context, boolean socketStatus) {
        this.context = context;
        this.socketStatus = socketStatus;
    }


    /**
     * Labels are built in list order, so the index the picker returns is the same index used in
     * onTeamIndustryPicked.
     */
    private CharSequence[] createIndustryItems(ArrayList<Industry> industryArray) {
        CharSequence[] result = new CharSequence[industryArray.size()];
        for (int index = 0; index < industryArray.size(); index++) {
            result[index] = industryArray.get(index).getName();
        }
        return result;
    }

    private CharSequence[] createStuffItems(ArrayList<NumberOfStaff> items) {
        CharSequence[] result = new CharSequence[items.size()];
        for (int index = 0; index < items.size(); index++) {
            result[index] = items.get(index).getRangeText();
        }
        return result;
    }

    /**
     * No country is preselected when the device gives no ISO code; a found Country goes through
     * the same path as a manual pick.
     */
    private void loadCountry() {
        String countryISOCode = deviceService.getCountryISOCode(context);
        if (countryISOCode != null) {
            Country country = deviceService.getCountryFromIsoCode(countryISOCode);
            onCountrySelected(country);
        }
    }

    /**
     * Each entry pairs a label with the value sent as "industry"; "Other" is last but carries 0.
     * The list is not cleared here, so a second loadData call appends all 18 entries again.
     */
    private void loadIndustryList() {
        industryList.add(new Industry("Consultancy", 1));
        industryList.add(new Industry("Advertising", 2));
        industryList.add(new Industry("Construction", 3));
        industryList.add(new Industry("Education", 4));
        industryList.add(new Industry("Retail", 5));
        industryList.add(new Industry("Food & Beverage", 6));
        industryList.add(new Industry("Legal", 7));
        industryList.add(new Industry("Hospitality", 8));
        industryList.add(new Industry("Field Services", 9));
        industryList.add(new Industry("Leisure & Entertainment", 10));
        industryList.add(new Industry("Finance", 11));
        industryList.add(new Industry("Government", 12));
        industryList.add(new Industry("Software or Internet", 13));
        industryList.add(new Industry("Manufacturing", 14));
        industryList.add(new Industry("Healthcare", 15));
        industryList.add(new Industry("Staffing", 16));
        industryList.add(new Industry("Non-Profit or Charity", 17));
        industryList.add(new Industry("Other", 0));
    }

    /**
     * Values are the lower bound of each range, with "100+" stored as 101, so picking index 4
     * sends staffNumber 101.
     */
    private void loadNumberOfStaffList() {
        numberStaffList.add(new NumberOfStaff("1 - 5", 1));
        numberStaffList.add(new NumberOfStaff("6 - 20", 6));
        numberStaffList.add(new NumberOfStaff("21 - 50", 21));
        numberStaffList.add(new NumberOfStaff("51 - 100", 51));
        numberStaffList.add(new NumberOfStaff("100+", 101));
    }

    private boolean validate(String teamName, String teamPhone) {
        if (teamName.length() == 0) {
            UI.showInvalidTeamName();
            return false;
        }
        // The phone must be longer than the dial code: with dial code "44", the phone "44" fails
        // here while "447" passes.
        if (countryDialCode == null || teamPhone.length() == 0 || teamPhone.length() <= countryDialCode.length()) {
            UI.showInvalidPhoneNumber();
            return false;
        }
        if (teamPhone.matches("/^(|[ \\d]{4,16})$/")) {
            UI.showPhoneFormatWrong();
            return false;
        }

        // Counts only the length beyond the dial code: with dial code "1", a 15-character phone
        // leaves 14, which exceeds 13 and is rejected.
        if (teamPhone.length() - countryDialCode.length() > 13) {
            UI.maxPhoneDigitsExceedWarning();
            return false;
        }

        if (staffNumber == -1) {
            UI.showInvalidStaffSize();
            return false;
        }
        if (industry == -1) {
            UI.showInvalidIndustry();
            return false;
        }
        return true;
    }


    public void loadData() {
        loadCountry();
        loadIndustryList();
        loadNumberOfStaffList();
    }

    /**
     * A country whose dial code is null keeps the previously stored countryDialCode, yet
     * showPhoneNumberDialCode still receives the null.
     */
    public void onCountrySelected(Country country) {
        if (country != null) {
            if (country.getName() != null) {
                UI.showSelectedCountry(country.getName());
            }
            if (country.getDialCode() != null) {
                countryDialCode = country.getDialCode().replace("+", "");
            }
            UI.showPhoneNumberDialCode(country.getDialCode());
        }
    }

    /**
     * which is a picker position; a value outside the list throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    public void onNumberOfStaffPicked(int which) {
        staffNumber = numberStaffList.get(which).getValue();
        UI.showSelectedStaffSize(numberStaffList.get(which).getRangeText());
    }

    public void onTeamIndustryPicked(int which) {
        industry = industryList.get(which).getValue();
        UI.showSelectedIndustry(industryList.get(which).getName());
    }

    public void openCompanyProfileScreen(String teamName, String teamPhone) {
        // E.g. "+1 555 0100" becomes "15550100" before validation and before it is stored in the
        // map.
        teamPhone = teamPhone.replace("+", "").replace(" ", "").trim();
        if (!validate(teamName, teamPhone)) {
            return;
        }
        String currencyCode = currencyService.getCurrencyCode();

        HashMap<String, String> teamInformation = new HashMap<>();
        teamInformation.put("name", teamName);
        teamInformation.put("phone", teamPhone);
        teamInformation.put("clientBillingCurrency", currencyCode);
        // Numbers and booleans go into the map as strings: industry and staffNumber via
        // String.valueOf, the two switches as "1" or "0".
        teamInformation.put("industry", String.valueOf(industry));
        teamInformation.put("staffNumber", String.valueOf(staffNumber));
        teamInformation.put("weeklyAlertsEnabled", isSendingProductUpdatesAndPromos ? "1" : "0");
        teamInformation.put("facialRecognitionEnabled", isFacialRecognitionEnabled ? "1" : "0");

        UI.showCompanyProfileScreen(teamInformation);
    }

    public Context getContext() {
        return context;
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }

    public void setUI(CreateTeamUI UI) {
        this.UI = UI;
    }

    public void onFacialRecognitionSwitched(boolean isChecked) {
        this.isFacialRecognitionEnabled = isChecked;
    }

    public void onSendUpdatesSwitched(boolean isChecked) {
        this.isSendingProductUpdatesAndPromos = isChecked;
    }

    public void onTeamCountrySelected() {
        UI.showCountryPicker();
    }

    public void onTeamIndustrySelected() {
        UI.showTeamIndustryPicker("Choose Industry", createIndustryItems(industryList));
    }

    public void onTeamStuffSizeSelected() {
        UI.showNumberOfStuffPicker("Choose Staff Size", createStuffItems(numberStaffList));
    }
}
