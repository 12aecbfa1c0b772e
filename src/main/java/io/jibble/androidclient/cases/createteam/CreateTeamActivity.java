/*
 * Collects the details for a new team and passes every user action to a CreateTeamPresenter, which
 * answers through the CreateTeamUI methods implemented here. A tap on the country, staff size or
 * industry field asks the presenter to open a picker. The presenter then calls back to show the
 * dialog, the chosen index or country goes back to it, and it pushes the display text into the
 * field. Switch changes go straight to the presenter. The create button hands over the typed name
 * and phone, after which the presenter either shows a validation message or asks for the company
 * profile screen with a map of values.
 */
package io.jibble.androidclient.cases.createteam;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.companyprofile.CompanyProfileActivity;
import io.jibble.androidclient.cases.invitemembers.InviteMembersActivity;
import io.jibble.core.jibbleframework.generic.GenericActivity;
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper;
import io.jibble.core.jibbleframework.interfaces.CreateTeamUI;
import io.jibble.core.jibbleframework.presenters.CreateTeamPresenter;

import com.mukesh.countrypicker.Country;

import java.util.HashMap;

public class CreateTeamActivity extends GenericActivity implements CreateTeamUI {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.etTeamName)
    EditText etTeamName;
    @BindView(R.id.etTeamCountry)
    EditText etTeamCountry;
    @BindView(R.id.etTeamPhone)
    EditText etTeamPhone;
    @BindView(R.id.etTeamStuffSize)
    EditText etTeamStuffSize;
    @BindView(R.id.etTeamIndustry)
    EditText etTeamIndustry;
    @BindView(R.id.switchEnableFacialRecognition)
    Switch switchEnableFacialRecognition;
    @BindView(R.id.switchSendUpdates)
    Switch switchSendUpdates;
    @BindView(R.id.btnCreateTeam)
    Button btnCreateTeam;
    /**
     * Created in onCreate with this activity set as its UI; every handler below dereferences it,
     * so it must exist before any listener can fire.
     */
    private CreateTeamPresenter presenter;

    //region initialization


    private void bindListeners() {
        btnCreateTeam.setOnClickListener(this::onCreateTeamClicked);
        etTeamCountry.setOnClickListener(this::onTeamCountryClicked);
        etTeamStuffSize.setOnClickListener(this::onStaffSizeClicked);
        etTeamIndustry.setOnClickListener(this::onTeamIndustryClicked);
        switchSendUpdates.setOnCheckedChangeListener(this::onSendUpdatesChanged);
        switchEnableFacialRecognition.setOnCheckedChangeListener(this::onFacialRecognitionChanged);
    }

    private void initPresenter() {
        // Socket state is read once, at creation, and passed as a plain boolean, so later
        // connection changes do not reach the presenter through this call.
        presenter = new CreateTeamPresenter(App.getContext(), App.isSocketConnected());
        presenter.setUI(this);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    //endregion

    //region view clicks
    private void onCreateTeamClicked(View view) {
        // Only the typed name and phone are read here; country, staff size and industry reach the
        // presenter solely through the picker callbacks.
        presenter.openCompanyProfileScreen(etTeamName.getText().toString(), etTeamPhone.getText().toString());
    }

    //endregion

    //region ui operations

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);
        // Views must be bound before the toolbar setup and listener wiring below, because both
        // dereference the bound fields.
        ButterKnife.bind(this);

        setupToolbar();
        initPresenter();
        bindListeners();
        // Called last, after setUI and the listeners are in place, so any UI callback the
        // presenter makes from here finds a bound activity.
        presenter.loadData();
    }

    @Override
    public void showCompanyProfileScreen(HashMap<String, String> map) {
        Bundle bundle = new Bundle();
        // HashMap is Serializable, so the whole map travels under the key "data", and the
        // receiving screen has to read it with that same key.
        bundle.putSerializable("data", map);

        Intent next = new Intent(this, CompanyProfileActivity.class);
        next.putExtras(bundle);
        startActivity(next);
    }

    @Override
    public void showCountryPicker() {

        AlertDialogHelper.showCountryPickerDialog(getApplicationContext(), this::onCountryPicked).showDialog(getSupportFragmentManager());

    }

    @Override
    public void showInviteMembersScreen() {
        Intent intent = new Intent(this, InviteMembersActivity.class);
        // NEW_TASK with CLEAR_TASK starts the invite screen in a cleared task, so Back from it
        // does not return into team setup; finish() also ends this instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void showNumberOfStuffPicker(String selected, CharSequence[] values) {
        // The pick handler forwards only the tapped position in values, so the presenter has to
        // resolve it against the array it supplied.
        AlertDialogHelper.showSimpleListDialog(this, selected, values, this::onStaffSizePicked).show();
    }

    @Override
    public void showTeamIndustryPicker(String selected, CharSequence[] sequences) {
        AlertDialogHelper.showSimpleListDialog(this, selected, sequences, this::onTeamIndustryPicked).show();
    }

    /**
     * which is the zero-based row, e.g. for values {"1-10", "11-50"} tapping the second row sends
     * 1.
     */
    private void onStaffSizePicked(DialogInterface dialog, int which) {
        presenter.onNumberOfStaffPicked(which);
    }

    private void onTeamIndustryPicked(DialogInterface dialog, int which) {
        presenter.onTeamIndustryPicked(which);
    }

    private void onTeamCountryClicked(View view) {
        presenter.onTeamCountrySelected();
    }

    private void onStaffSizeClicked(View view) {
        presenter.onTeamStuffSizeSelected();
    }

    private void onTeamIndustryClicked(View view) {
        presenter.onTeamIndustrySelected();
    }

    private void onSendUpdatesChanged(CompoundButton compoundButton, boolean b) {
        presenter.onSendUpdatesSwitched(b);
    }

    private void onFacialRecognitionChanged(CompoundButton compoundButton, boolean b) {
        presenter.onFacialRecognitionSwitched(b);
    }

    private void onNavigationClicked(View view) {
        finish();
    }

    private void onCountryPicked(Country country) {
        presenter.onCountrySelected(country);
    }

    @Override
    public void maxPhoneDigitsExceedWarning() {
        showMessage(getString(R.string.max_phone_digits_exceed));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each validation message goes through showMessage with its own string resource; the presenter
     * decides which one appears.
     */
    @Override
    public void showInvalidCountry() {
        showMessage(getString(R.string.must_enter_country_message));
    }

    @Override
    public void showInvalidIndustry() {
        showMessage(getString(R.string.must_enter_industry_message));
    }

    @Override
    public void showInvalidPhoneNumber() {
        showMessage(getString(R.string.must_enter_phone_message));
    }

    @Override
    public void showInvalidStaffSize() {
        showMessage(getString(R.string.must_enter_staff_size_message));
    }

    @Override
    public void showInvalidTeamName() {
        showMessage(getString(R.string.must_enter_name_message));
    }

    @Override
    public void showPhoneFormatWrong() {
        showMessage(getString(R.string.phone_format_wrong_message));
    }

    @Override
    public void showPhoneNumberDialCode(String dialCode) {
        // Replaces whatever was typed with the dial code plus a trailing space, e.g. "+44" becomes
        // "+44 ", so typing continues after the separator.
        etTeamPhone.setText(dialCode + " ");
    }

    @Override
    public void showSelectedCountry(String name) {
        etTeamCountry.setText(name);
    }

    @Override
    public void showSelectedIndustry(String industry) {
        etTeamIndustry.setText(industry);
    }

    @Override
    public void showSelectedStaffSize(String staffSize) {
        etTeamStuffSize.setText(staffSize);
    }

    //endregion
}
