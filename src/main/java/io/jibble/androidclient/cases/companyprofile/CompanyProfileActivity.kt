/*
 * Collects a company profile questionnaire and forwards every answer to a presenter that holds the
 * choices. The usage check boxes map to indexes 0 to 2, the device boxes to 0 to 3, and the six
 * referrer radio buttons to 0 to 5. onCreate attaches the UI, installs the listeners and buttons,
 * and then passes the "data" extra to presenter.loadData. The presenter answers through the
 * CompanyProfileUI callbacks: it shows or hides the referrer question, reports an empty selection,
 * or calls close to move on to inviting members.
 */
package io.jibble.androidclient.cases.companyprofile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.appcompat.widget.Toolbar
import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.invitemembers.InviteMembersActivity
import io.jibble.core.jibbleframework.generic.GenericActivity
import io.jibble.core.jibbleframework.interfaces.CompanyProfileUI
import io.jibble.core.jibbleframework.presenters.CompanyProfilePresenter

class CompanyProfileActivity : GenericActivity(), CompanyProfileUI {

	/**
	 * Unlike the camera screen, the presenter is built without the UI, which attachUI supplies in
	 * onCreate.
	 */
	private val presenter by lazy { CompanyProfilePresenter(App.getAppContext()) }
	/**
	 * The container of the referrer question; the presenter decides through the show and hide
	 * callbacks whether it appears.
	 */
	private val whereDidYouHearAboutUsLayout by lazy { findViewById<View>(R.id.whereDidYouHearAboutUsLayout) }
	/**
	 * The first, second and third usage boxes send indexes 0, 1 and 2.
	 */
	private val firstChoiceUsagesCheckBox by lazy { findViewById<CheckBox>(R.id.firstChoiceUsagesCheckBox) }
	private val secondChoiceUsagesCheckBox by lazy { findViewById<CheckBox>(R.id.secondChoiceUsagesCheckBox) }
	private val thirdChoiceUsagesCheckBox by lazy { findViewById<CheckBox>(R.id.thirdChoiceUsagesCheckBox) }
	/**
	 * The first to fourth device boxes send indexes 0 to 3, which are kept apart from the usage
	 * indexes.
	 */
	private val firstChoiceDevicesCheckBox by lazy { findViewById<CheckBox>(R.id.firstChoiceDevicesCheckBox) }
	private val secondChoiceDevicesCheckBox by lazy { findViewById<CheckBox>(R.id.secondChoiceDevicesCheckBox) }
	private val thirdChoiceDevicesCheckBox by lazy { findViewById<CheckBox>(R.id.thirdChoiceDevicesCheckBox) }
	private val fourthChoiceDevicesCheckBox by lazy { findViewById<CheckBox>(R.id.fourthChoiceDevicesCheckBox) }
	/**
	 * The first to sixth radio buttons send referrer values 0 to 5, one lower than their ordinal
	 * name.
	 */
	private val firstOptionRadioButton by lazy { findViewById<RadioButton>(R.id.firstOptionRadioButton) }
	private val secondOptionRadioButton by lazy { findViewById<RadioButton>(R.id.secondOptionRadioButton) }
	private val thirdOptionRadioButton by lazy { findViewById<RadioButton>(R.id.thirdOptionRadioButton) }
	private val fourthOptionRadioButton by lazy { findViewById<RadioButton>(R.id.fourthOptionRadioButton) }
	private val fifthOptionRadioButton by lazy { findViewById<RadioButton>(R.id.fifthOptionRadioButton) }
	private val sixthOptionRadioButton by lazy { findViewById<RadioButton>(R.id.sixthOptionRadioButton) }
	private val createTeamButton by lazy { findViewById<Button>(R.id.createTeamButton) }
	private val genericToolbar by lazy { findViewById<Toolbar>(R.id.genericToolbar) }

	// NEW_TASK with TASK_ON_HOME starts the invite-members screen (which ends at the initial
	// screen) in a task that returns to home on back.
	override fun close() {
		val intent = Intent(this, InviteMembersActivity::class.java)
		// Both flags are set together; dropping TASK_ON_HOME changes where back goes from the
		// invite-members screen.
		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
		startActivity(intent)
		// Finishing removes this screen, so it is not left behind the invite-members screen.
		finish()
	}

	@Suppress("UNCHECKED_CAST") override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_company_profile)

		// The UI is attached before loadData, so any callback made while loading reaches this
		// activity.
		attachUI()
		setupCheckListeners()
		setupButtons()

		// The caller must put a map of strings under "data", because a missing extra fails the
		// cast below and the key and value types are not checked.
		val data = intent?.extras?.get("data")
		presenter.loadData(data as MutableMap<String, String>)
	}

	override fun onDestroy() {
		super.onDestroy()
		presenter.detachUI()
	}

	private fun onCreateTeamClicked() = presenter.createTeam()

	/**
	 * The toolbar's up arrow behaves the same as the back button.
	 */
	private fun onNavigateUpClicked() = onBackPressed()

	/**
	 * Only a newly checked button is forwarded. For example, moving from the second option to the
	 * fourth fires false for the second, which is ignored, and true for the fourth, which calls
	 * setReferrer(3).
	 */
	private fun onReferrerOption1Selected(isChecked: Boolean) = if (isChecked) presenter.setReferrer(1) else Unit

	private fun onReferrerOption2Selected(isChecked: Boolean) = if (isChecked) presenter.setReferrer(2) else Unit

	private fun onReferrerOption3Selected(isChecked: Boolean) = if (isChecked) presenter.setReferrer(3) else Unit

	private fun onReferrerOption4Selected(isChecked: Boolean) = if (isChecked) presenter.setReferrer(4) else Unit

	private fun onReferrerOption5Selected(isChecked: Boolean) = if (isChecked) presenter.setReferrer(5) else Unit

	private fun onReferrerOption0Selected(isChecked: Boolean) = if (isChecked) presenter.setReferrer(0) else Unit

	fun attachUI() {
		presenter.setUI(this)
	}

	override fun hideWhereDidYouHearAboutUsQuestion() {
		// GONE also frees the question's layout space, where INVISIBLE would keep it.
		whereDidYouHearAboutUsLayout.visibility = View.GONE
	}

	override fun showMustSelectAtLeastOneDevice() {
		// The text is fixed here, not taken from string resources; showMessage comes from
		// GenericActivity.
		showMessage("You must select at least one device option")
	}

	override fun showMustSelectAtLeastOneUsages() {
		showMessage("You must select at least one organisation usage option")
	}

	override fun showWhereDidYouHearAboutUsQuestion() {
		whereDidYouHearAboutUsLayout.visibility = View.VISIBLE
	}

	/**
	 * These listeners fire on every change of the checked state, including changes set from code,
	 * so each one reaches the presenter.
	 */
	private fun setupCheckListeners() {
		firstChoiceUsagesCheckBox.setOnCheckedChangeListener { _, isChecked ->
			onUsagesChoice0Changed(isChecked)
		}

		secondChoiceUsagesCheckBox.setOnCheckedChangeListener { _, isChecked ->
			onUsagesChoice1Changed(isChecked)
		}

		thirdChoiceUsagesCheckBox.setOnCheckedChangeListener { _, isChecked ->
			onUsagesChoice2Changed(isChecked)
		}

		firstChoiceDevicesCheckBox.setOnCheckedChangeListener { _, isChecked ->
			onDevicesChoice0Changed(isChecked)
		}

		secondChoiceDevicesCheckBox.setOnCheckedChangeListener { _, isChecked ->
			onDevicesChoice1Changed(isChecked)
		}

		thirdChoiceDevicesCheckBox.setOnCheckedChangeListener { _, isChecked ->
			onDevicesChoice2Changed(isChecked)
		}

		fourthChoiceDevicesCheckBox.setOnCheckedChangeListener { _, isChecked ->
			onDevicesChoice3Changed(isChecked)
		}

		// The radio listeners are bound in ordinal order, but each handler passes ordinal minus
		// one as the referrer value.
		firstOptionRadioButton.setOnCheckedChangeListener { _, isChecked ->
			onReferrerOption0Selected(isChecked)
		}

		secondOptionRadioButton.setOnCheckedChangeListener { _, isChecked ->
			onReferrerOption1Selected(isChecked)
		}

		thirdOptionRadioButton.setOnCheckedChangeListener { _, isChecked ->
			onReferrerOption2Selected(isChecked)
		}

		fourthOptionRadioButton.setOnCheckedChangeListener { _, isChecked ->
			onReferrerOption3Selected(isChecked)
		}

		fifthOptionRadioButton.setOnCheckedChangeListener { _, isChecked ->
			onReferrerOption4Selected(isChecked)
		}

		sixthOptionRadioButton.setOnCheckedChangeListener { _, isChecked ->
			onReferrerOption5Selected(isChecked)
		}
	}

	/**
	 * Checking a box adds its index and unchecking it removes the index. For example, ticking and
	 * then unticking the first usage box sends add(0) and then remove(0), so the presenter's
	 * choices follow the boxes.
	 */
	private fun onUsagesChoice0Changed(isChecked: Boolean) {
		if (isChecked) {
			presenter.addToCompanyUsagesDataChoices(0)
		} else {
			presenter.removeFromCompanyUsagesDataChoices(0)
		}
	}

	private fun onUsagesChoice1Changed(isChecked: Boolean) {
		if (isChecked) {
			presenter.addToCompanyUsagesDataChoices(1)
		} else {
			presenter.removeFromCompanyUsagesDataChoices(1)
		}
	}

	private fun onUsagesChoice2Changed(isChecked: Boolean) {
		if (isChecked) {
			presenter.addToCompanyUsagesDataChoices(2)
		} else {
			presenter.removeFromCompanyUsagesDataChoices(2)
		}
	}

	/**
	 * The device handlers follow the same add and remove pattern, but on the presenter's separate
	 * device list.
	 */
	private fun onDevicesChoice0Changed(isChecked: Boolean) {
		if (isChecked) {
			presenter.addToCompanyDevicesDataChoices(0)
		} else {
			presenter.removeFromCompanyDevicesDataChoices(0)
		}
	}

	private fun onDevicesChoice1Changed(isChecked: Boolean) {
		if (isChecked) {
			presenter.addToCompanyDevicesDataChoices(1)
		} else {
			presenter.removeFromCompanyDevicesDataChoices(1)
		}
	}

	private fun onDevicesChoice2Changed(isChecked: Boolean) {
		if (isChecked) {
			presenter.addToCompanyDevicesDataChoices(2)
		} else {
			presenter.removeFromCompanyDevicesDataChoices(2)
		}
	}

	private fun onDevicesChoice3Changed(isChecked: Boolean) {
		if (isChecked) {
			presenter.addToCompanyDevicesDataChoices(3)
		} else {
			presenter.removeFromCompanyDevicesDataChoices(3)
		}
	}

	private fun setupButtons() {
		createTeamButton.setOnClickListener {
			onCreateTeamClicked()
		}

		genericToolbar.setNavigationOnClickListener {
			onNavigateUpClicked()
		}
	}
}
