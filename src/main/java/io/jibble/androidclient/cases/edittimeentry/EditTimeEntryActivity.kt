/*
 * Runs the screen for editing one time entry and serves as the view of EditTimeEntryPresenter.
 * onCreate inflates the layout, attaches itself to the presenter, passes the time entry and person
 * from the intent, wires the click listeners and then asks the presenter to load. User actions
 * such as save, choosing an activity or client, and picking a date or time go to the presenter.
 * The presenter then drives the views back through the EditTimeEntryUI overrides. The open dialogs
 * and the mapLifecycleStarted flag are shared between the lifecycle callbacks and the UI methods,
 * so pausing dismisses dialogs and forwards map lifecycle calls only once the map has started.
 */
package io.jibble.androidclient.cases.edittimeentry

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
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
import io.jibble.core.jibbleframework.presenters.EditTimeEntryPresenter
import io.jibble.core.jibbleframework.presenters.PasscodePresenter

import java.util.Calendar

class EditTimeEntryActivity : GenericActivity(), EditTimeEntryUI {
    /**
     * The presenter is built on first access, which is presenter.setUI in onCreate, so the socket
     * state passed to it is the value App.isSocketConnected() returns at that moment.
     */
    private val presenterHolder = lazy { EditTimeEntryPresenter(this, App.isSocketConnected()) }
    private val presenter: EditTimeEntryPresenter by presenterHolder
    /**
     * Views are found lazily, and a lazy value is cached after its first read, so none of these
     * may be read before setContentView in onCreate. A read that early would store null for good,
     * which is why the code reaches them through safe calls.
     */
    private val edtNote by lazy { findViewById<EditText>(R.id.edtNote) }
    private val edtChangeReason by lazy { findViewById<EditText>(R.id.edtChangeReason) }
    private val btnSave by lazy { findViewById<View>(R.id.btnSave) }
    private val txtLocation by lazy { findViewById<TextView>(R.id.txtLocation) }
    private val selectActivityContainer by lazy { findViewById<View>(R.id.selectActivityContainer) }
    private val selectActivityLbl by lazy { findViewById<TextView>(R.id.selectActivityLbl) }
    private val activityRequiredWarning by lazy { findViewById<View>(R.id.activityRequiredWarning) }
    private val txtClient by lazy { findViewById<TextView>(R.id.txtClient) }
    private val selectClientContainer by lazy { findViewById<View>(R.id.selectClientContainer) }
    private val btnClearActivity by lazy { findViewById<View>(R.id.btnClearActivity) }
    private val btnClearClient by lazy { findViewById<View>(R.id.btnClearClient) }
    private val txtTime by lazy { findViewById<TextView>(R.id.txtTime) }
    private val txtDate by lazy { findViewById<TextView>(R.id.txtDate) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val mapContainer by lazy { findViewById<View>(R.id.mapContainer) }
    private val eventsMap by lazy { findViewById<MapView>(R.id.eventsMap) }
    private val circleImageThumbnail by lazy { findViewById<CircleImageView>(R.id.circleImageThumbnail) }
    private val txtPersonName by lazy { findViewById<TextView>(R.id.txtPersonName) }
    private val txtPersonInitials by lazy { findViewById<TextView>(R.id.txtPersonInitials) }
    private val imgActionType by lazy { findViewById<ImageView>(R.id.imgActionType) }
    private val txtAddressLocation by lazy { findViewById<TextView>(R.id.txtAddressLocation) }
    private val txtDeviceModelAndName by lazy { findViewById<TextView>(R.id.txtDeviceModelAndName) }
    private val containerView by lazy { findViewById<View>(R.id.containerView) }

    /**
     * The dialogs are kept so onPause and the hide methods can dismiss them, and each show call
     * replaces the stored reference with a new dialog.
     */
    private var clientListDialog: CustomSearchListDialog? = null
    private var activityListDialog: CustomSearchListDialog? = null

    private var timePickerDialog: TimePickerDialog? = null
    private var datePickerDialog: DatePickerDialog? = null

    /**
     * Stays false until showMap calls onCreate and onResume on the MapView, and onPause, onResume
     * and onDestroy forward to the map only when it is true.
     */
    private var mapLifecycleStarted = false
    /**
     * Picasso keeps only a weak reference to a target, so this field holds the anonymous listener
     * from showTimeEntryImageFromUrl strongly until its callback runs.
     */
    private var imageTarget: BitmapLoadedListener? = null


    // region callbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any lazy view field is read.
        setContentView(R.layout.activity_edit_time_entry)
        // The presenter receives the UI before it gets any data, so callbacks it makes while
        // loading already have a view.
        presenter.setUI(this)

        if (intent != null && intent.extras != null) {
            // The bundle data is handed over before loadData, so loading can work on the entry
            // that was passed in.
            readIntentData(intent.extras)
        }

        setupClickListeners()

        presenter.loadData()
        presenter.onCreate()
    }

    override fun onDestroy() {
        // The map is destroyed only if showMap started it. The presenter is then told to finish
        // and is detached, so it stops calling back into a dead activity.
        if (mapLifecycleStarted) eventsMap?.onDestroy()
        super.onDestroy()
        presenter.onDestroy()
        presenter.detachUI()
    }

    override fun onPause() {
        super.onPause()
        // Each open picker or list dialog is closed on pause so none outlives the visible screen,
        // and the user reopens it by tapping again.
        activityListDialog?.dismiss()
        clientListDialog?.dismiss()
        timePickerDialog?.dismiss()
        datePickerDialog?.dismiss()
        if (mapLifecycleStarted) eventsMap?.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (mapLifecycleStarted) eventsMap?.onResume()
    }
    // endregion


    // region click listeners & user interactions

    private fun setupClickListeners() {
        edtNote?.clearFocus()

        btnSave?.setOnClickListener { saveTimeEntry() }

        // Three different views open the activity chooser, so the label, the container and the
        // coloured pill all act as one target.
        txtLocation?.setOnClickListener { onSelectActivity() }
        selectActivityContainer?.setOnClickListener { onSelectActivity() }
        selectActivityLbl?.setOnClickListener { onSelectActivity() }

        txtClient?.setOnClickListener { onSelectClient() }
        selectClientContainer?.setOnClickListener { onSelectClient() }

        txtTime?.setOnClickListener { showTimePickerDialog() }
        txtDate?.setOnClickListener { showDatePickerDialog() }

        toolbar?.setNavigationOnClickListener { onBackPressed() }

        // Clearing only asks the presenter, which is expected to answer through clearActivity or
        // clearClient and the clear-button visibility methods.
        btnClearActivity?.setOnClickListener { presenter.clearSelectedActivity() }
        btnClearClient?.setOnClickListener { presenter.clearSelectedClient() }
    }

    private fun saveTimeEntry() {
        // The note and change reason are pushed first so updateTimeEntry checks and saves the text
        // currently typed.
        presenter.setNote(edtNote?.text.toString())
        presenter.setChangeReason(edtChangeReason?.text.toString())
        presenter.updateTimeEntry()
    }

    private fun onSelectActivity() {
        presenter.selectActivity()
    }

    private fun onSelectClient() {
        presenter.selectClient()
    }
    // endregion


    // region UI updates

    override fun showDatePickerDialog() {
        // The picker's month is zero-based, like Calendar's. Because the Calendar starts at the
        // current instant, the resulting Date keeps the current hour, minute, second and
        // millisecond and changes only the day.
        datePickerDialog = AlertDialogHelper.showDatePickerDialog(this) { _, year, month, dayOfMonth ->
            val calendar = Calendar.getInstance()
            calendar.set(year, month, dayOfMonth)
            presenter.onDatePickerDateSelected(calendar.time)
        }

        datePickerDialog?.show()
    }

    override fun showTimePickerDialog() {
        timePickerDialog = AlertDialogHelper.showTimePickerDialog(this) { _, hourOfDay, minute ->
            val calendar = Calendar.getInstance()
            // Year, month and day come from today rather than from the edited entry, and seconds
            // and milliseconds keep the current instant's values. Picking 09:30 therefore yields
            // today at 09:30 with whatever seconds were on the clock.
            calendar.set(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    hourOfDay,
                    minute
            )

            presenter.onTimePickerTimeSelected(calendar.time)
        }

        timePickerDialog?.show()
    }

    override fun showMap(latitude: Double, longitude: Double) {
        // The container is shown at once, while the MapView itself becomes visible only after the
        // map is ready.
        mapContainer?.visibility = View.VISIBLE

        // The map lifecycle starts here with no saved state, and the flag makes later pause,
        // resume and destroy calls reach the map.
        eventsMap?.onCreate(null)
        eventsMap?.onResume()
        mapLifecycleStarted = true

        var target = LatLng(latitude, longitude)

        // The pin bitmap is decoded from resources once, before the async callback, and reused for
        // the marker.
        val markerBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_location_green_pin)

        eventsMap.getMapAsync { googleMap ->
            googleMap.uiSettings.setAllGesturesEnabled(false)

            googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this@EditTimeEntryActivity,
                            R.raw.time_entry_map_gray_style
                    )
            )

            with(googleMap) {
                addMarker(
                        MarkerOptions()
                                .position(target)
                                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                )

                mapType = GoogleMap.MAP_TYPE_NORMAL
            }

            eventsMap?.visibility = View.VISIBLE

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15f))
        }
    }

    override fun hideActivityRequiredWarning() {
        // #808080 is the neutral grey used across the select-activity and select-client labels
        // when nothing is chosen or no warning is shown.
        txtLocation?.setTextColor(Color.parseColor("#808080"))
        activityRequiredWarning?.visibility = View.GONE
    }

    override fun showActivityRequiredWarning() {
        // Showing the warning also resets the text to the select-activity prompt and turns it red,
        // with the warning view shown below it.
        txtLocation?.text = getString(R.string.activity_btn_select_activity)
        txtLocation?.setTextColor(ContextCompat.getColor(this, R.color.colorAccentRed))

        activityRequiredWarning?.visibility = View.VISIBLE
    }

    override fun clearActivity() {
        txtLocation?.text = getString(R.string.activity_btn_select_activity)
        txtLocation?.setTextColor(Color.parseColor("#808080"))

        // The coloured activity pill is hidden, so only the grey prompt remains.
        selectActivityLbl?.visibility = View.GONE
    }

    override fun clearClient() {
        txtClient?.text = getString(R.string.client_btn_select_client)
        txtClient?.setTextColor(Color.parseColor("#808080"))
    }

    override fun hideChooseActivityWarning() {
        // Uses the application context rather than this activity to resolve the colour.
        selectActivityLbl?.setTextColor(
                ContextCompat.getColor(
                        App.getContext(),
                        io.jibble.androidclient.R.color.entryText
                )
        )
    }

    override fun showChooseActivityWarning() {
        selectActivityLbl?.setText(io.jibble.androidclient.R.string.please_choose_an_activity)
        selectActivityLbl?.setTextColor(
                ContextCompat.getColor(
                        App.getContext(),
                        io.jibble.androidclient.R.color.warning_yellow_color
                )
        )
    }

    override fun showClientLabel(name: String) {
        // A chosen client is shown in dark text, unlike the grey prompt.
        txtClient?.setTextColor(Color.parseColor("#1A1A1A"))
        txtClient?.text = name
    }

    override fun showConfirmNotEnabledWithOnlyClient() {
        Toast.makeText(App.getContext(), io.jibble.androidclient.R.string.choose_an_activity, Toast.LENGTH_SHORT)
                .show()
    }

    /**
     * Each call builds a new searchable dialog from the names. A tap passes only the chosen name
     * to the presenter, which is expected to close it through hideClientList.
     */
    override fun showClientList(list: List<String?>, filtered: Int?) {
        this.clientListDialog = CustomSearchListDialog(
                this,
                list.toTypedArray(),
                getString(io.jibble.androidclient.R.string.dialog_title_choose_client),
                object : OnClientDialogListItemClicked {
                    override fun onItemClicked(clientName: String, index: Int) {
                        presenter.onFilteredClientDialogClicked(clientName)
                    }
                }
        )

        this.clientListDialog?.show()
    }

    override fun hideClientList() {
        clientListDialog?.dismiss()
    }

    /**
     * The same as the client list, but for activities, and a tap reports the activity name through
     * onFilteredActivityDialogClicked.
     */
    override fun showActivityList(list: List<String?>, filteredIndex: Int) {
        activityListDialog = CustomSearchListDialog(
                this,
                list.toTypedArray(),
                getString(io.jibble.androidclient.R.string.dialog_title_choose_activity),
                object : OnActivityDialogListItemClicked {
                    override fun onItemClicked(activityName: String, index: Int) {
                        presenter.onFilteredActivityDialogClicked(activityName)
                    }
                }
        )

        activityListDialog?.show()
    }

    override fun hideActivityList() {
        activityListDialog?.dismiss()
    }

    override fun showActivityLabel(color: Int, activityName: String) {
        // The prompt text is emptied so only the coloured pill with the activity name shows.
        txtLocation.text = ""
        selectActivityLbl?.visibility = View.VISIBLE

        val background = selectActivityLbl?.background

        // The pill's background is recoloured in place for whichever of the three drawable kinds
        // it is, and any other drawable type keeps its colour.
        if (background is ShapeDrawable) {
            background.paint.color = color
        } else if (background is GradientDrawable) {
            background.setColor(color)
        } else if (background is ColorDrawable) {
            background.color = color
        }

        selectActivityLbl?.setTextColor(ContextCompat.getColor(this, R.color.color_white))

        selectActivityLbl?.text = activityName
    }
    // endregion


    private fun readIntentData(bundle: Bundle?) {
        // Nothing is loaded unless a person is present. Even then, the presenter is called only
        // when a time entry is also in the bundle.
        if (bundle == null || bundle.getParcelable<Person>("person") == null) {
            return
        }

        val timeEntry = bundle.getParcelable<TimeEntry>("time_entry")
        val person = bundle.getParcelable<Person>("person")

        if (timeEntry != null)
            presenter.loadBundleData(timeEntry, person)
    }


    override fun toggleVisibilityOfActivity(visible: Boolean) {
        // GONE removes the container from layout, so the rows below move up.
        selectActivityContainer?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun toggleVisibilityOfClient(visible: Boolean) {
        selectClientContainer?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Both tab-layout callbacks are required by EditTimeEntryUI and do nothing on this screen.
     */
    override fun showTabLayout() {}
    override fun hideTabLayout() {}

    override fun showActivityClearButton() {
        btnClearActivity?.visibility = View.VISIBLE
    }

    override fun hideActivityClearButton() {
        btnClearActivity?.visibility = View.GONE
    }

    override fun showClientClearButton() {
        btnClearClient?.visibility = View.VISIBLE
    }

    override fun hideClientClearButton() {
        btnClearClient?.visibility = View.GONE
    }

    override fun showTimeEntryImageFromUrl(url: String, faceRect: Rect) {
        // The full image is loaded as a bitmap and passed, with the face rectangle, back to the
        // presenter, which decides what to display. A failure is reported to it as well.
        Picasso.get().load(url).into(object : BitmapLoadedListener {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                presenter.onPersonImageBitmapLoaded(bitmap, faceRect)
            }

            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                presenter.onPersonImageBitmapFailed()
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
        }.also { imageTarget = it })
    }

    override fun showTimeEntryImageThumbnailFromBitmap(bmp: Bitmap) {
        // Used for a bitmap the presenter has already prepared, while the URL variant below loads
        // straight into the view.
        circleImageThumbnail?.setImageBitmap(bmp)
    }

    override fun showTimeEntryImageThumbnailFromUrl(url: String) {
        circleImageThumbnail?.let {
            // The placeholder shows until the image arrives or fails.
            Picasso.get().load(url).placeholder(R.drawable.placeholder).into(it)
        }
    }

    override fun showPersonName(name: String) {
        txtPersonName?.text = name
    }

    override fun showPersonInitials(initials: String) {
        // The initials view is made visible on every call, because hidePersonInitials removes it.
        txtPersonInitials?.visibility = View.VISIBLE
        txtPersonInitials?.text = initials
    }

    override fun hidePersonInitials() {
        txtPersonInitials?.visibility = View.GONE
    }

    override fun showJibbleInAction() {
        imgActionType?.setImageResource(R.drawable.ic_jibble_in)
    }

    override fun showJibbleOutAction() {
        imgActionType?.setImageResource(R.drawable.ic_jibble_out)
    }

    override fun showTime(timeText: String) {
        txtTime?.text = timeText
    }

    override fun showDate(dateText: String) {
        txtDate?.text = dateText
    }

    override fun showDoubleInError() {
        // showMessage comes from GenericActivity, and every error here goes through it with a
        // string resource.
        showMessage(getString(R.string.alert_message_double_jibble_in))
    }

    override fun showNotes(notesText: String) {
        edtNote?.setText(notesText)
    }

    override fun showEmptyChangeReasonError() {
        showMessage(getString(R.string.empty_edit_reason_warning_message))
    }

    override fun showInvalidTimeMessage() {
        // Unlike the other errors, this one appears as a long snackbar on the root container, with
        // Color.RED and Color.WHITE as its colours.
        SnackBarHelper.createCustomizedLongSnackBar(
                containerView,
                resources.getString(R.string.choose_valid_time),
                Color.RED,
                Color.WHITE
        ).show()
    }

    override fun showNoteLengthError() {
        showMessage(getString(R.string.dialog_message_note_length_error))
    }

    override fun showSelectActivityError() {
        showMessage(getString(R.string.dialog_message_select_activity_error))
    }

    override fun showLocationAddress(address: String) {
        txtAddressLocation?.text = address
    }

    override fun hideMap() {
        mapContainer?.visibility = View.GONE
    }

    override fun showPasscodeScreen(presenter: PasscodePresenter) {
        // The fragment is built around the presenter handed in, not this screen's presenter, and
        // is shown under the tag "passcodeDialog".
        val newFragment = PasscodeFragment.newInstance(presenter)

        this.supportFragmentManager?.let { newFragment.show(it, "passcodeDialog") }
    }

    override fun showPersonDeviceModelAndNameInfo(deviceModel: String, deviceName: String) {
        // Shown as model and name separated by " | ".
        txtDeviceModelAndName?.text = "$deviceModel | $deviceName"
    }

    /**
     * The before/after warnings reuse the same messages as the double jibble in and out errors.
     */
    override fun showBeforeAfterTimeEntryInWarning() {
        showMessage(getString(R.string.alert_message_double_jibble_in))
    }

    override fun showBeforeAfterTimeEntryOutWarning() {
        showMessage(getString(R.string.alert_message_double_jibble_out))
    }

    override fun showDoubleOutError() {
        showMessage(getString(R.string.alert_message_double_jibble_out))
    }

    override fun showClientNotBillable() {
        // Replaces the client label text with the not-billable string without changing its colour.
        txtClient?.setText(R.string.client_btn_not_billable)
    }

    override fun goBack() {
        // Leaving is the same path as the toolbar's navigation button.
        onBackPressed()
    }
}
