/*
 * Runs the Android screen for adding a time entry, acting as the view for an
 * AddNewTimeEntryPresenter held through the EditTimeEntryPresenter type. User taps are forwarded
 * to the presenter, and the presenter renders results by calling this class's EditTimeEntryUI
 * overrides (labels, pickers, warnings, images). onCreate attaches the UI before reading intent
 * extras and before loadData and onCreate on the presenter, so the presenter has its view when
 * data first arrives. The dialogs are kept in fields so onPause and the hide callbacks can dismiss
 * them. The tab bar switches the presenter between action 1 and action 2 and shows or hides the
 * activity and client rows to match.
 */
package io.jibble.androidclient.cases.addtimeentry

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.passcode.PasscodeFragment
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.generic.BitmapLoadedListener
import io.jibble.core.jibbleframework.generic.CustomSearchListDialog
import io.jibble.core.jibbleframework.generic.GenericActivity
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper
import io.jibble.core.jibbleframework.helpers.SnackBarHelper
import io.jibble.core.jibbleframework.interfaces.EditTimeEntryUI
import io.jibble.core.jibbleframework.interfaces.OnActivityDialogListItemClicked
import io.jibble.core.jibbleframework.interfaces.OnClientDialogListItemClicked
import io.jibble.core.jibbleframework.presenters.AddNewTimeEntryPresenter
import io.jibble.core.jibbleframework.presenters.EditTimeEntryPresenter
import io.jibble.core.jibbleframework.presenters.PasscodePresenter

import java.util.Calendar


class AddTimeEntryActivity : GenericActivity(), EditTimeEntryUI {
    private var clientListDialog: CustomSearchListDialog? = null
    private var activityListDialog: CustomSearchListDialog? = null
    private var timePickerDialog: TimePickerDialog? = null
    private var datePickerDialog: DatePickerDialog? = null
    private var personImageTarget: BitmapLoadedListener? = null
    /**
     * Built lazily on first access, which is presenter.setUI(this) in onCreate.
     * App.isSocketConnected() is therefore read once at that moment, and later connection changes
     * do not reach this constructor argument.
     */
    private val presenter: EditTimeEntryPresenter by lazy {
        AddNewTimeEntryPresenter(this, App.isSocketConnected())
    }

    /**
     * The text, label and surrounding layout of a row all open the same selector, so a tap
     * anywhere in the row works. The safe calls mean a view missing from the layout is skipped
     * without error.
     */
    private fun setupClickListeners() {
        findViewById<Button>(R.id.saveButton)?.setOnClickListener { saveTimeEntry() }
        findViewById<TextView>(R.id.activityText)?.setOnClickListener { openActivitySelector() }
        findViewById<TextView>(R.id.activityLabel)?.setOnClickListener { openActivitySelector() }
        findViewById<ConstraintLayout>(R.id.activityLayout)?.setOnClickListener { openActivitySelector() }
        findViewById<TextView>(R.id.clientText)?.setOnClickListener { openClientSelector() }
        findViewById<ConstraintLayout>(R.id.clientLayout)?.setOnClickListener { openClientSelector() }
        findViewById<TextView>(R.id.timeText)?.setOnClickListener { showTimePickerDialog() }
        findViewById<TextView>(R.id.dateText)?.setOnClickListener { showDatePickerDialog() }
        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.activityClearButton)?.setOnClickListener { presenter.clearSelectedActivity() }
        findViewById<ImageView>(R.id.clientClearButton)?.setOnClickListener { presenter.clearSelectedClient() }
    }

    /**
     * Data is loaded only when a "person" parcelable is present and a "time_entry" parcelable is
     * also non-null. For example, a bundle holding only time_entry loads nothing.
     */
    private fun loadBundleExtras(bundle: Bundle?) {
        if (bundle?.getParcelable<Person>("person") != null) {
            val timeEntry = bundle.getParcelable<TimeEntry>("time_entry")
            val person = bundle.getParcelable<Person>("person")
            if (timeEntry != null) {
                presenter.loadBundleData(timeEntry, person)
            }
        }
    }

    /**
     * The note is pushed to the presenter before updateTimeEntry, so the save works on the text
     * currently in the field, not an earlier value.
     */
    private fun saveTimeEntry() {
        presenter.setNote(findViewById<EditText>(R.id.notesEditText)?.text.toString())
        presenter.updateTimeEntry()
    }

    /**
     * Returns the activity row to its placeholder text and color and hides the colored label;
     * showActivityLabel is the reverse.
     */
    override fun clearActivity() {
        findViewById<TextView>(R.id.activityText)?.text = getString(R.string.activity_btn_select_activity)
        findViewById<TextView>(R.id.activityText)?.setTextColor(Color.parseColor("#808080"))
        findViewById<TextView>(R.id.activityLabel)?.visibility = View.GONE
    }

    override fun clearClient() {
        findViewById<TextView>(R.id.clientText)?.text = getString(R.string.client_btn_select_client)
        findViewById<TextView>(R.id.clientText)?.setTextColor(Color.parseColor("#808080"))
    }

    /**
     * Undoes showActivityRequiredWarning by restoring the placeholder color on the activity text
     * and hiding the warning line.
     */
    override fun hideActivityRequiredWarning() {
        findViewById<TextView>(R.id.activityText)?.setTextColor(Color.parseColor("#808080"))
        findViewById<TextView>(R.id.activityRequiredWarningText)?.visibility = View.GONE
    }

    /**
     * Undoes showChooseActivityWarning's yellow text color on the activity label.
     */
    override fun hideChooseActivityWarning() {
        findViewById<TextView>(R.id.activityLabel)?.setTextColor(ContextCompat.getColor(App.getContext(), R.color.entryText))
    }

    /**
     * Order matters: the UI is attached before bundle data is passed on, and listeners and tabs
     * are set up before loadData and onCreate let the presenter start rendering.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_time_entry)
        presenter.setUI(this)
        if (intent != null && intent.extras != null) {
            loadBundleExtras(intent.extras)
        }
        setupClickListeners()
        setupTabLayout()
        presenter.loadData()
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter gets its own onDestroy before it is detached from this view.
        presenter.onDestroy()
        presenter.detachUI()
    }

    /**
     * Any picker or list dialog still open is closed when the screen pauses; fields that were
     * never set are null and skipped.
     */
    override fun onPause() {
        super.onPause()
        activityListDialog?.dismiss()
        clientListDialog?.dismiss()
        timePickerDialog?.dismiss()
        datePickerDialog?.dismiss()
    }

    /**
     * Clears the placeholder text and shows the activity name on a label tinted with the
     * activity's color.
     */
    override fun showActivityLabel(color: Int, activityName: String) {
        findViewById<TextView>(R.id.activityText).text = ""
        findViewById<TextView>(R.id.activityLabel)?.visibility = View.VISIBLE
        val background = findViewById<TextView>(R.id.activityLabel)?.background
        // The label's background can be one of three drawable kinds, and each is recolored through
        // a different API; a background of any other type keeps its color.
        if (background is ShapeDrawable) {
            background.paint.color = color
        } else if (background is GradientDrawable) {
            background.setColor(color)
        } else if (background is ColorDrawable) {
            background.color = color
        }
        findViewById<TextView>(R.id.activityLabel)?.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        findViewById<TextView>(R.id.activityLabel)?.text = activityName
    }

    /**
     * A new dialog is built on each call and replaces the stored one, so hideActivityList and
     * onPause dismiss the latest dialog. Only the clicked name is forwarded; the position argument
     * is not used.
     */
    override fun showActivityList(
        list: MutableList<String>,
        selectedPosition: Int
    ) {
        activityListDialog = CustomSearchListDialog(this, list.toTypedArray(), getString(R.string.dialog_title_choose_activity), object : OnActivityDialogListItemClicked {
            override fun onItemClicked(
                activityName: String,
                position: Int
            ) {
                presenter.onFilteredActivityDialogClicked(activityName)
            }
        })
        activityListDialog?.show()
    }

    /**
     * Shows the placeholder in the accent red color and reveals the required warning line;
     * hideActivityRequiredWarning reverses both.
     */
    override fun showActivityRequiredWarning() {
        findViewById<TextView>(R.id.activityText)?.text = getString(R.string.activity_btn_select_activity)
        findViewById<TextView>(R.id.activityText)?.setTextColor(ContextCompat.getColor(this, R.color.colorAccentRed))
        findViewById<TextView>(R.id.activityRequiredWarningText)?.visibility = View.VISIBLE
    }

    /**
     * Writes the warning into the activity label itself, replacing the activity name, and colors
     * it yellow.
     */
    override fun showChooseActivityWarning() {
        findViewById<TextView>(R.id.activityLabel)?.text = getString(R.string.please_choose_an_activity)
        findViewById<TextView>(R.id.activityLabel)?.setTextColor(ContextCompat.getColor(App.getContext(), R.color.warning_yellow_color))
    }

    /**
     * Switches the client text from the placeholder color to the selected-name color.
     */
    override fun showClientLabel(name: String) {
        findViewById<TextView>(R.id.clientText)?.setTextColor(Color.parseColor("#1A1A1A"))
        findViewById<TextView>(R.id.clientText)?.text = name
    }

    /**
     * Like showActivityList: the dialog is rebuilt each time, only the name is passed to the
     * presenter, and selectedPosition is not used.
     */
    override fun showClientList(list: MutableList<String>, selectedPosition: Int?) {
        clientListDialog = CustomSearchListDialog(this, list.toTypedArray(), getString(R.string.dialog_title_choose_client), object : OnClientDialogListItemClicked {
            override fun onItemClicked(
                clientName: String,
                position: Int
            ) {
                presenter.onFilteredClientDialogClicked(clientName)
            }
        })
        clientListDialog?.show()
    }

    override fun showConfirmNotEnabledWithOnlyClient() {
        Toast.makeText(App.getContext(), R.string.choose_an_activity, Toast.LENGTH_SHORT).show()
    }

    /**
     * Calendar.getInstance() starts at the current moment, and set(year, month, day) changes only
     * the date, so the current time of day is kept. The month is zero-based as the picker gives
     * it; for example, March 5 arrives as month 2.
     */
    override fun showDatePickerDialog() {
        datePickerDialog = AlertDialogHelper.showDatePickerDialog(this) { _, year, monthOfYear, dayOfMonth ->
            val newDate = Calendar.getInstance()
            newDate.set(year, monthOfYear, dayOfMonth)
            presenter.onDatePickerDateSelected(newDate.time)
        }

        datePickerDialog?.show()
    }

    override fun showInvalidTimeMessage() {
        SnackBarHelper.createCustomizedLongSnackBar(findViewById<ConstraintLayout>(R.id.rootLayout), resources.getString(R.string.choose_valid_time), Color.RED, Color.WHITE).show()
    }

    /**
     * The parameter shadows the screen's own presenter; the passcode presenter passed in is the
     * one given to the fragment.
     */
    override fun showPasscodeScreen(presenter: PasscodePresenter) {
        val passcodeDialog: DialogFragment = PasscodeFragment.newInstance(presenter)
        if (supportFragmentManager != null) {
            passcodeDialog.show(supportFragmentManager, "passcodeDialog")
        }
    }

    override fun showPersonInitials(initials: String) {
        findViewById<TextView>(R.id.personInitialsText)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.personInitialsText)?.text = initials
    }

    /**
     * Picasso shows the placeholder drawable until the URL's image loads into the circular
     * thumbnail.
     */
    override fun showTimeEntryImageThumbnailFromUrl(url: String) {
        findViewById<CircleImageView>(R.id.thumbnailImage)?.let {
            Picasso.get().load(url).placeholder(R.drawable.placeholder).into(it)
        }
    }

    /**
     * Keeps today's date and sets only hour and minute. For example, picking 14:30 gives today at
     * 14:30, with seconds and milliseconds carried over from the current moment.
     */
    override fun showTimePickerDialog() {
        timePickerDialog = AlertDialogHelper.showTimePickerDialog(this) { _, hourOfDay, minute ->
            val cal = Calendar.getInstance()
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hourOfDay, minute)

            presenter.onTimePickerTimeSelected(cal.time)
        }
        timePickerDialog?.show()
    }

    private fun openActivitySelector() {
        presenter.selectActivity()
    }

    private fun openClientSelector() {
        presenter.selectClient()
    }

    /**
     * Tab index 0 shows the activity and client rows and sets action 1. Any other tab hides both
     * rows and sets action 2. The check compares the selected tab with the tab object at index 0.
     * Reselecting or leaving a tab does nothing.
     */
    private fun setupTabLayout() {
        findViewById<TabLayout>(R.id.tabLayout)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab == findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(0)) {
                    toggleVisibilityOfActivity(true)
                    toggleVisibilityOfClient(true)
                    presenter.setAction(1)
                } else {
                    toggleVisibilityOfActivity(false)
                    toggleVisibilityOfClient(false)
                    presenter.setAction(2)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Same effect as the toolbar's navigation button.
     */
    override fun goBack() {
        onBackPressed()
    }

    override fun hideActivityClearButton() {
        findViewById<ImageView>(R.id.activityClearButton)?.visibility = View.GONE
    }

    /**
     * Safe to call before any list was shown, since the field is then null.
     */
    override fun hideActivityList() {
        activityListDialog?.dismiss()
    }

    override fun hideClientClearButton() {
        findViewById<ImageView>(R.id.clientClearButton)?.visibility = View.GONE
    }

    override fun hideClientList() {
        clientListDialog?.dismiss()
    }

    override fun hideMap() {
    }

    override fun hidePersonInitials() {
        findViewById<TextView>(R.id.personInitialsText)?.visibility = View.GONE
    }

    override fun hideTabLayout() {
        findViewById<ConstraintLayout>(R.id.tabLayoutContainer)?.visibility = View.GONE
    }

    override fun showActivityClearButton() {
        findViewById<ImageView>(R.id.activityClearButton)?.visibility = View.VISIBLE
    }

    /**
     * Shows the same message string as showDoubleInError.
     */
    override fun showBeforeAfterTimeEntryInWarning() {
        showMessage(getString(R.string.alert_message_double_jibble_in))
    }

    /**
     * Shows the same message string as showDoubleOutError.
     */
    override fun showBeforeAfterTimeEntryOutWarning() {
        showMessage(getString(R.string.alert_message_double_jibble_out))
    }

    override fun showClientClearButton() {
        findViewById<ImageView>(R.id.clientClearButton)?.visibility = View.VISIBLE
    }

    /**
     * Sets only the text; the client text color is left as it was.
     */
    override fun showClientNotBillable() {
        findViewById<TextView>(R.id.clientText)?.text = getString(R.string.client_btn_not_billable)
    }

    override fun showDate(dateText: String) {
        findViewById<TextView>(R.id.dateText)?.text = dateText
    }

    override fun showDoubleInError() {
        showMessage(getString(R.string.alert_message_double_jibble_in))
    }

    override fun showDoubleOutError() {
        showMessage(getString(R.string.alert_message_double_jibble_out))
    }

    override fun showEmptyChangeReasonError() {
    }

    override fun showJibbleInAction() {
    }

    override fun showJibbleOutAction() {
    }

    override fun showLocationAddress(address: String) {
    }

    override fun showMap(mapLatitude: Double, mapLongitude: Double) {
    }

    override fun showNoteLengthError() {
        showMessage(getString(R.string.dialog_message_note_length_error))
    }

    override fun showNotes(notesText: String) {
        findViewById<EditText>(R.id.notesEditText)?.setText(notesText)
    }

    /**
     * Renders both values in one line, e.g. model "Pixel" and name "Work" become "Pixel | Work".
     */
    override fun showPersonDeviceModelAndNameInfo(deviceModel: String, deviceName: String) {
        findViewById<TextView>(R.id.deviceInfoText)?.text = "$deviceModel | $deviceName"
    }

    override fun showPersonName(name: String) {
        findViewById<TextView>(R.id.personNameText)?.text = name
    }

    override fun showSelectActivityError() {
        showMessage(getString(R.string.dialog_message_select_activity_error))
    }

    override fun showTabLayout() {
        findViewById<ConstraintLayout>(R.id.tabLayoutContainer)?.visibility = View.VISIBLE
    }

    override fun showTime(timeText: String) {
        findViewById<TextView>(R.id.timeText)?.text = timeText
    }

    /**
     * Picasso keeps only a weak reference to its target, so the listener is also stored in
     * personImageTarget. Without that strong reference it could be garbage-collected before the
     * load finishes. Success hands the bitmap and face rectangle to the presenter, and failure is
     * reported to it as well.
     */
    override fun showTimeEntryImageFromUrl(url: String, faceRect: Rect) {
        Picasso.get().load(url).into(object : BitmapLoadedListener {
            override fun onBitmapFailed(
                e: Exception,
                errorDrawable: Drawable?
            ) {
                presenter.onPersonImageBitmapFailed()
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }

            override fun onBitmapLoaded(
                bitmap: Bitmap,
                from: Picasso.LoadedFrom
            ) {
                presenter.onPersonImageBitmapLoaded(bitmap, faceRect)
            }
        }.also { personImageTarget = it })
    }

    /**
     * Sets the thumbnail directly from a bitmap, without loading it through Picasso.
     */
    override fun showTimeEntryImageThumbnailFromBitmap(bmp: Bitmap) {
        findViewById<CircleImageView>(R.id.thumbnailImage)?.setImageBitmap(bmp)
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden row takes up no space in the layout.
     */
    override fun toggleVisibilityOfActivity(visible: Boolean) {
        findViewById<ConstraintLayout>(R.id.activityLayout)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun toggleVisibilityOfClient(visible: Boolean) {
        findViewById<ConstraintLayout>(R.id.clientLayout)?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
