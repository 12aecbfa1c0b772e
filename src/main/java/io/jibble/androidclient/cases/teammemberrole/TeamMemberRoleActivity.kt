/*
 * Drives an Android screen where one person's role and permission switches are viewed and changed,
 * as a passive view over TeamMemberRolePresenter. Every tap, radio choice and switch change is
 * forwarded to the presenter. The presenter answers through the TeamMemberRoleUI callbacks below,
 * which check radios, flip switches, show or hide permission rows and close the screen. onCreate
 * must create the presenter and attach this activity before the bundle is read or any listener
 * fires. It installs listeners before loadData, so state the presenter pushes back also passes
 * through them; onDestroy detaches the UI.
 */
package io.jibble.androidclient.cases.teammemberrole

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.generic.GenericActivity
import io.jibble.core.jibbleframework.interfaces.TeamMemberRoleUI
import io.jibble.core.jibbleframework.presenters.TeamMemberRolePresenter
import io.jibble.core.jibbleframework.presenters.UserRoleRadioOption

class TeamMemberRoleActivity : GenericActivity(), TeamMemberRoleUI {

    /**
     * Assigned in onCreate; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: TeamMemberRolePresenter

    /**
     * The person is read as a Parcelable under the "person" key; if it is absent, the presenter is
     * simply not given one.
     */
    private fun loadPersonFromBundle(bundle: Bundle?) {
        val person = bundle?.getParcelable<Person>("person")
        if (person != null) {
            presenter.loadPersonBundleData(person)
        }
    }

    private fun setupToolbarAndButtonListeners() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onNavigateBackClicked(it)
        }

        findViewById<Button>(R.id.saveButton).setOnClickListener {
            onSaveClicked(it)
        }
    }

    /**
     * Ids outside the three role buttons, such as -1 when the group is cleared, match no branch
     * and are ignored.
     */
    private fun onRoleRadioChecked(radioGroup: RadioGroup?, id: Int) {
        when (id) {
            R.id.adminstratorRadioBtn -> presenter.userRoleRadioItemClicked(UserRoleRadioOption.ADMINSTRATOR)
            R.id.managerRadioBtn -> presenter.userRoleRadioItemClicked(UserRoleRadioOption.MANAGER)
            R.id.memberRadioBtn -> presenter.userRoleRadioItemClicked(UserRoleRadioOption.MEMBER)
        }
    }
    /**
     * Each switch forwards only its new checked state; the presenter's check and uncheck callbacks
     * also trigger these listeners whenever they change a switch's value.
     */
    private fun setupSwitchListeners() {
        findViewById<Switch>(R.id.manageUsersSwitch).setOnCheckedChangeListener { compoundButton, isChecked ->
            onManageUsersSwitchChanged(compoundButton, isChecked)
        }

        findViewById<Switch>(R.id.editTimesheetsSwitch).setOnCheckedChangeListener { compoundButton, isChecked ->
            onEditTimesheetsSwitchChanged(compoundButton, isChecked)
        }

        findViewById<Switch>(R.id.editSubscriptionSwitch).setOnCheckedChangeListener { compoundButton, isChecked ->
            onEditSubscriptionSwitchChanged(compoundButton, isChecked)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_member_role)

        // The presenter receives the application context rather than this activity, so its only
        // link to the activity is through setUI until detachUI.
        val appContext: Context = App.getAppContext()
        presenter = TeamMemberRolePresenter(appContext)
        presenter.setUI(this)

        // Only an intent carrying extras can hold the person, so an empty launch skips bundle
        // loading.
        if (intent != null && intent.extras != null) {
            loadPersonFromBundle(intent.extras)
        }

        setupToolbarAndButtonListeners()
        setupRoleRadioListener()
        setupSwitchListeners()

        // Called last so the views and listeners already exist when the presenter starts pushing
        // role and permission state.
        presenter.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the presenter's reference to this activity so later callbacks do not reach a
        // destroyed screen.
        presenter.detachUI()
    }


    /**
     * Shows the confirmation and then closes the screen, returning to the caller.
     */
    override fun personRoleAndPermissionUpdated() {
        Toast.makeText(this, "Person updated successfully!", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun showPermissionsForAdminRole() {
        findViewById<CardView>(R.id.permissionsCard).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.manageUsersLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.editTimesheetsLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.editSubscriptionLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.permissionInfoText).text = getString(R.string.manage_users_permission_info_for_admins)
    }

    /**
     * Managers get the same rows as admins except subscription editing, which is removed from
     * layout with GONE rather than left as blank space.
     */
    override fun showPermissionsForManagerRole() {
        findViewById<CardView>(R.id.permissionsCard).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.manageUsersLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.editTimesheetsLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.editSubscriptionLayout).visibility = View.GONE
        findViewById<TextView>(R.id.permissionInfoText).text = getString(R.string.manage_users_permission_info_for_managers)
    }

    /**
     * Calling check makes the radio group's listener run onRoleRadioChecked, which reports the
     * same option back to the presenter. The MEMBER branch leaves permissionInfoText as it was.
     */
    override fun showUserRoleOption(userRoleOption: UserRoleRadioOption) {
        when (userRoleOption) {
            UserRoleRadioOption.ADMINSTRATOR -> {
                findViewById<RadioGroup>(R.id.roleRadioGroup).check(R.id.adminstratorRadioBtn)
                findViewById<TextView>(R.id.permissionInfoText).text = getString(R.string.manage_users_permission_info_for_admins)
            }
            UserRoleRadioOption.MANAGER -> {
                findViewById<RadioGroup>(R.id.roleRadioGroup).check(R.id.managerRadioBtn)
                findViewById<TextView>(R.id.permissionInfoText).text = getString(R.string.manage_users_permission_info_for_managers)
            }
            UserRoleRadioOption.MEMBER -> findViewById<RadioGroup>(R.id.roleRadioGroup).check(R.id.memberRadioBtn)
        }
    }

    private fun onNavigateBackClicked(view: View) {
        finish()
    }

    private fun onSaveClicked(view: View) {
        presenter.saveUserRole()
    }

    private fun setupRoleRadioListener() {
        findViewById<RadioGroup>(R.id.roleRadioGroup).setOnCheckedChangeListener { radioGroup, id ->
            onRoleRadioChecked(radioGroup, id)
        }
    }

    private fun onManageUsersSwitchChanged(button: CompoundButton, isChecked: Boolean) {
        presenter.manageUsersSwitchChecked(isChecked)
    }

    private fun onEditTimesheetsSwitchChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        presenter.editTimesheetsSwitchChecked(isChecked)
    }

    private fun onEditSubscriptionSwitchChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        presenter.editSubscriptionPlanSwitchChecked(isChecked)
    }

    /**
     * Setting isChecked to a value it already has does not fire the switch listener; changing it
     * forwards true to the presenter.
     */
    override fun checkPermissionForEditSubscription() {
        findViewById<Switch>(R.id.editSubscriptionSwitch).isChecked = true
    }

    override fun checkPermissionForEditTimesheets() {
        findViewById<Switch>(R.id.editTimesheetsSwitch).isChecked = true
    }

    override fun checkPermissionForManageUsers() {
        findViewById<Switch>(R.id.manageUsersSwitch).isChecked = true
    }

    /**
     * Only the card is hidden; the rows inside keep their last visibility, so showing the card
     * again relies on the admin or manager method resetting them.
     */
    override fun showPermissionsForMemberRole() {
        findViewById<CardView>(R.id.permissionsCard).visibility = View.GONE
    }

    /**
     * The name is shown as the toolbar subtitle exactly as given.
     */
    override fun showPersonName(name: String?) {
        findViewById<Toolbar>(R.id.toolbar).subtitle = name
    }

    override fun unCheckPermissionForEditSubscription() {
        findViewById<Switch>(R.id.editSubscriptionSwitch).isChecked = false
    }

    override fun unCheckPermissionForEditTimesheets() {
        findViewById<Switch>(R.id.editTimesheetsSwitch).isChecked = false
    }

    override fun unCheckPermissionForManageUsers() {
        findViewById<Switch>(R.id.manageUsersSwitch).isChecked = false
    }
}
