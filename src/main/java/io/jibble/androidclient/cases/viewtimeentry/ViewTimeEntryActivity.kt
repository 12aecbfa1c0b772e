/*
 * Shows one time entry in a read-only screen, with ViewTimeEntryPresenter making the decisions and
 * this activity carrying them out. In onCreate the activity attaches itself to the presenter,
 * passes the entry and optional upload log from the launch intent, then starts the presenter's
 * loading; the presenter drives the screen through the ViewTimeEntryUI show and hide methods. Taps
 * on the toolbar, buttons and popup menu go back to the presenter, which answers by calling the
 * methods that open bottom sheets, the edit screen, the timesheet fragment or a popup menu. The
 * embedded MapView gets lifecycle calls only after showMap has started it, as recorded in
 * mapLifecycleStarted.
 */
package io.jibble.androidclient.cases.viewtimeentry

import changehistory.ChangeHistoryBottomSheet
import deletetimeentry.DeleteTimeEntryBottomSheet
import timesheet.TimesheetFragment
import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.edittimeentry.EditTimeEntryActivity
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.domain.UploadLogEntry
import io.jibble.core.jibbleframework.generic.BitmapLoadedListener
import io.jibble.core.jibbleframework.generic.GenericActivity
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper
import io.jibble.core.jibbleframework.interfaces.ViewTimeEntryUI
import io.jibble.core.jibbleframework.presenters.TimesheetPresenter
import io.jibble.core.jibbleframework.presenters.ViewTimeEntryPresenter
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class ViewTimeEntryActivity : GenericActivity(), ViewTimeEntryUI,
    PopupMenu.OnMenuItemClickListener {

    /**
     * Built on first access, which is the setUI call in onCreate, so the socket connection state
     * is read once at that moment and not refreshed later.
     */
    private val presenter by lazy {
        ViewTimeEntryPresenter(this, App.isSocketConnected())
    }

    /**
     * Keeps the full image target reachable while the load is in progress.
     */
    private var timeEntryImageTarget: BitmapLoadedListener? = null

    /**
     * Stays false until showMap has called onCreate and onResume on the MapView; onPause, onResume
     * and onDestroy forward to the map only when it is true, so a map that was never shown never
     * gets those calls.
     */
    private var mapLifecycleStarted = false

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_time_entry)

        // The UI is attached before any other presenter call so that the bundle data and loadData
        // below already have a view to update.
        presenter.setUI(this)

        if (intent != null) {
            if (intent.extras != null) {
                // With no extras, no entry is handed over and loadData runs with whatever state
                // the presenter already holds.
                loadTimeEntryFromBundle(intent.extras)
            }
        }

        presenter.loadData()
        presenter.onCreate()

        setupClickListeners()
    }

    /**
     * The keys "time_entry" and "log_entry" must match those used by whoever starts this activity;
     * the time entry is required, while a missing log entry is passed on as null.
     */
    private fun loadTimeEntryFromBundle(bundle: Bundle?) {
        if (bundle != null) {
            if (bundle.getParcelable<TimeEntry>("time_entry") != null) {
                val viewTimeEntry = bundle.getParcelable<TimeEntry>("time_entry")
                val uploadLogEntry = bundle.getParcelable<UploadLogEntry>("log_entry")
                viewTimeEntry?.let {
                    presenter.loadTimeEntryBundleData(viewTimeEntry, uploadLogEntry)
                }
            }
        }
    }

    /**
     * Each view is looked up with a safe call, so a layout without one of these ids just gets no
     * listener instead of crashing.
     */
    private fun setupClickListeners() {
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setNavigationOnClickListener { onBackClicked(it) }
        }

        findViewById<Button>(R.id.viewDailyTimesheetButton)?.apply {
            setOnClickListener { onViewDailyTimesheetClicked(it) }
        }

        findViewById<ImageView>(R.id.popupMenuDots)?.apply {
            setOnClickListener { onPopupMenuDotsClicked(it) }
        }

        findViewById<ImageView>(R.id.changeHistoryButton)?.apply {
            setOnClickListener { onChangeHistoryClicked(it) }
        }
    }

    /**
     * Builds the normal options menu, showing the change history, edit and delete items while the
     * locked item is removed; MenuPopupHelper is a restricted AppCompat class, hence the lint
     * suppression, and is used only so that item icons are forced visible.
     */
    @SuppressLint("RestrictedApi")
    override fun showPopupMenu() {
        val popupMenu = PopupMenu(this, findViewById(R.id.popupMenuDots))
        // LOLLIPOP_MR1 is API 22, so API 23 and newer inflate view_time_entry_menu and API 22 or
        // older inflate the other resource.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupMenu.inflate(R.menu.view_time_entry_menu)
        } else {
            popupMenu.inflate(R.menu.view_time_entry_menu_below_api21)
        }
        popupMenu.menu.removeItem(R.id.lockedForApprovals)
        popupMenu.setOnMenuItemClickListener(this)

        // The PopupMenu itself is never shown; its menu is displayed by MenuPopupHelper anchored
        // to the same dots view, and item clicks still reach onMenuItemClick through the listener
        // set above.
        val menuBuilder = popupMenu.menu as MenuBuilder
        val optionsMenu = MenuPopupHelper(
            this,
            menuBuilder,
            findViewById(R.id.popupMenuDots)
        )
        optionsMenu.setForceShowIcon(true)
        optionsMenu.show()
    }

    /**
     * Variant for entries locked for approvals: edit and delete are removed, and the locked item
     * stays in the menu but disabled so it reads as a label, not an action.
     */
    @SuppressLint("RestrictedApi")
    override fun showLockedForApprovalsPopupMenu() {
        val popupMenu = PopupMenu(this, findViewById(R.id.popupMenuDots))
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupMenu.inflate(R.menu.view_time_entry_menu)
        } else {
            popupMenu.inflate(R.menu.view_time_entry_menu_below_api21)
        }

        popupMenu.menu.removeItem(R.id.editTimeEntry)
        popupMenu.menu.removeItem(R.id.deleteTimeEntry)
        popupMenu.menu.findItem(R.id.lockedForApprovals).isEnabled = false

        popupMenu.setOnMenuItemClickListener(this)

        val menuBuilder = popupMenu.menu as MenuBuilder
        val optionsMenu = MenuPopupHelper(
            this,
            menuBuilder,
            findViewById(R.id.popupMenuDots)
        )
        optionsMenu.setForceShowIcon(true)
        optionsMenu.show()
    }

    /**
     * The map is destroyed before super.onDestroy, and the presenter runs its own teardown before
     * the UI is detached from it.
     */
    override fun onDestroy() {
        if (mapLifecycleStarted) findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroy()
        presenter.onDestroy()
        presenter.detachUI()
    }

    override fun onPause() {
        super.onPause()
        if (mapLifecycleStarted) findViewById<MapView>(R.id.mapView)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (mapLifecycleStarted) findViewById<MapView>(R.id.mapView)?.onResume()
    }

    /**
     * A null item or an id not listed here, including the disabled locked item, returns false, so
     * the menu treats the click as unhandled.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.changeHistory -> {
                presenter.changeHistoryButtonClicked()
                true
            }

            R.id.editTimeEntry -> {
                presenter.editTimeEntryButtonClicked()
                true
            }

            R.id.deleteTimeEntry -> {
                presenter.deleteTimeEntryButtonClicked()
                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * The entry travels to the bottom sheet under "time_entry_bundle"; the tag names the fragment
     * inside the support fragment manager.
     */
    override fun openDeleteTimeEntryBottomSheet(timeEntry: TimeEntry) {
        val bottomSheetFragment = DeleteTimeEntryBottomSheet()
        val args = Bundle()
        args.putParcelable("time_entry_bundle", timeEntry)
        bottomSheetFragment.arguments = args
        bottomSheetFragment.show(
            supportFragmentManager,
            "delete_time_entry_bottom_sheet"
        )
    }

    override fun openChangeHistoryBottomSheet() {
        val changeHistoryModalBottomSheet =
            ChangeHistoryBottomSheet()
        changeHistoryModalBottomSheet.show(supportFragmentManager, "change_history_bottom_sheet")
    }

    /**
     * The timesheet fragment replaces whatever is in frame_layout and is put on the back stack, so
     * Back first pops the fragment and returns to the entry before leaving the activity.
     */
    override fun showWeeklyTimesheetsScreen(timesheetPresenter: TimesheetPresenter) {
        val selectedFragment: Fragment =
            TimesheetFragment.newInstance(timesheetPresenter)
        // Replace fragment container with selected fragment
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frame_layout, selectedFragment)
            addToBackStack(selectedFragment.toString())
            commit()
        }
    }

    /**
     * The edit screen starts on top of this one without finishing it, and receives the person and
     * entry under the keys "person" and "time_entry".
     */
    override fun showEditTimeEntryScreen(te: TimeEntry, person: Person) {
        Intent(this, EditTimeEntryActivity::class.java).apply {
            val bundle = Bundle().apply {
                putParcelable("person", person)
                putParcelable("time_entry", te)
            }
            putExtras(bundle)
            startActivity(this)
        }
    }

    /**
     * Confirmation asked before editing; Continue goes through onEditTimeEntryConfirmed to the
     * presenter, while Cancel runs doNothing and leaves the entry unchanged.
     */
    override fun showProductivityDataLostWarningDialogWhenEdit() {
        AlertDialogHelper.showAlertWithTwoButtons(
            this,
            getString(R.string.are_you_sure_edit_entry_title),
            getString(R.string.are_you_sure_edit_entry_message),
            getString(R.string.dialog_continue_text),
            getString(R.string.dialog_btn_cancel),
            { onEditTimeEntryConfirmed() },
            { doNothing() },
        )
    }

    private fun onEditTimeEntryConfirmed() {
        presenter.openEditTimeEntryScreen()
    }

    private fun doNothing() {
        // Do nothing
    }

    override fun hideClient() {
        findViewById<ConstraintLayout>(R.id.clientLayout)?.apply {
            visibility = View.GONE
        }
    }

    override fun showClient(clientName: String) {
        findViewById<ConstraintLayout>(R.id.clientLayout)?.apply {
            visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.clientNameText)?.apply {
            text = clientName
        }
    }

    override fun hideActivity() {
        findViewById<ConstraintLayout>(R.id.activityLayout)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * The activity label is tinted by recoloring its background in place, handling ShapeDrawable,
     * GradientDrawable and ColorDrawable; any other background type, or a missing view that makes
     * the receiver null, keeps its color. White text is then set so the name stays readable on the
     * tinted background.
     */
    override fun showActivity(activityName: String?, activityColor: Int) {
        findViewById<ConstraintLayout>(R.id.activityLayout)?.apply {
            visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.activityText)?.apply {
            visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.activityText)?.background.apply {
            when (this) {
                is ShapeDrawable -> {
                    paint.color = activityColor
                }

                is GradientDrawable -> {
                    setColor(activityColor)
                }

                is ColorDrawable -> {
                    color = activityColor
                }
            }
        }

        findViewById<TextView>(R.id.activityText)?.apply {
            setTextColor(ContextCompat.getColor(this@ViewTimeEntryActivity, R.color.color_white))
        }

        findViewById<TextView>(R.id.activityText)?.apply {
            text = activityName
        }
    }

    /**
     * Shares warningLayout, warningText and warningIcon with showUploadError, so whichever of the
     * two runs last decides the text and icon; for a date of 12 May the text reads as the warning
     * string, a space, then "12 May.".
     */
    override fun showDeletedTimeEntryWarning(deletionDate: String) {
        findViewById<ConstraintLayout>(R.id.warningLayout)?.apply {
            visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.warningText)?.apply {
            text = "${getString(R.string.time_entry_deleted_on_warning)} ${deletionDate}."
        }

        // The content is dimmed to half opacity and the scroll view disabled to mark the entry as
        // deleted; the hide methods below change only the warning layout, not these two
        // properties.
        findViewById<ScrollView>(R.id.contentScrollView)?.apply {
            alpha = 0.5f
        }

        findViewById<ScrollView>(R.id.contentScrollView)?.apply {
            isEnabled = false
        }

        findViewById<ImageView>(R.id.warningIcon).apply {
            setImageResource(R.drawable.ic_delete_time_entry)
        }
    }

    override fun showJibbleInAction() {
        findViewById<ImageView>(R.id.actionIcon)?.apply {
            setImageResource(R.drawable.ic_jibble_in)
        }
    }

    override fun showJibbleOutAction() {
        findViewById<ImageView>(R.id.actionIcon)?.apply {
            setImageResource(R.drawable.ic_jibble_out)
        }
    }

    override fun showPersonInitials(initials: String) {
        findViewById<TextView>(R.id.personInitialsText)?.apply {
            visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.personInitialsText)?.apply {
            text = initials
        }
    }

    override fun showPersonName(name: String) {
        findViewById<TextView>(R.id.personNameText)?.apply {
            text = name
        }
    }

    override fun showViewDailyTimesheetButton() {
        findViewById<Button>(R.id.viewDailyTimesheetButton)?.apply {
            visibility = View.VISIBLE
        }
    }

    override fun showChangeHistoryButton() {
        findViewById<ImageView>(R.id.changeHistoryButton)?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Writes the same TextView as showOfflineBadge, so the later of the two calls decides what the
     * device line shows.
     */
    override fun showPersonDeviceModelAndNameInfo(deviceInfoText: String) {
        findViewById<TextView>(R.id.deviceInfoText)?.apply {
            text = deviceInfoText
        }
    }

    /**
     * Receives a ready bitmap, such as the one the presenter derives after
     * onPersonImageBitmapLoaded, and is the way the thumbnail is filled apart from the direct URL
     * load below.
     */
    override fun showTimeEntryImageThumbnailFromBitmap(bmp: Bitmap) {
        findViewById<CircleImageView>(R.id.timeEntryThumbnail)?.apply {
            setImageBitmap(bmp)
        }
    }

    /**
     * Loads the full image as a bitmap, not into a view, and hands it with faceRect to the
     * presenter, which decides what to show; a failed load is reported to the presenter instead.
     */
    override fun showTimeEntryImageFromUrl(url: String, faceRect: Rect) {
        Picasso.get()
            .load(url)
            .placeholder(R.drawable.placeholder)
            .into(object : BitmapLoadedListener {
                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    presenter.onPersonImageBitmapLoaded(bitmap, faceRect)
                }

                override fun onBitmapFailed(e: java.lang.Exception, errorDrawable: Drawable?) {
                    presenter.onPersonImageBitmapFailed()
                }

                // The placeholder set on the request is delivered here and ignored, since this
                // target has no view of its own to display it in.
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                }
            }.also { timeEntryImageTarget = it })
    }

    /**
     * Loads straight into the circular thumbnail view; the placeholder is shown there until the
     * image arrives.
     */
    override fun showTimeEntryImageThumbnailFromUrl(url: String) {
        Picasso.get()
            .load(url)
            .placeholder(R.drawable.placeholder)
            .into(findViewById<CircleImageView>(R.id.timeEntryThumbnail))
    }

    override fun showDateTime(dateTime: String) {
        findViewById<TextView>(R.id.dateTimeText)?.apply {
            text = dateTime
        }
    }

    override fun showLocationAddress(address: String) {
        findViewById<TextView>(R.id.locationAddressText)?.apply {
            text = address
        }
    }

    override fun showNotes(notes: String) {
        findViewById<TextView>(R.id.notesText)?.apply {
            text = notes
        }
    }

    /**
     * The MapView is created without saved state and resumed here each time a map is shown; from
     * then on it is paused, resumed and destroyed with this activity.
     */
    override fun showMap(latitude: Double, longitude: Double) {
        findViewById<ConstraintLayout>(R.id.mapLayout)?.apply {
            visibility = View.VISIBLE
        }
        // The MapView lifecycle starts here, not in onCreate, so screens without a location never
        // create a map; the flag is set right after so later lifecycle events are forwarded.
        findViewById<MapView>(R.id.mapView)?.onCreate(null)
        findViewById<MapView>(R.id.mapView)?.onResume()
        mapLifecycleStarted = true
        val placeLocation = LatLng(latitude, longitude)
        // The pin bitmap is decoded on the calling thread before the map is ready, so the async
        // callback only has to wrap it as a marker icon.
        val bitmap = BitmapFactory.decodeResource(
            resources,
            R.drawable.ic_location_green_pin
        )
        // The map is a static preview: all gestures are off, a gray style is applied, one marker
        // is placed, and the camera jumps without animation to zoom level 15 centered on the
        // marker.
        findViewById<MapView>(R.id.mapView).getMapAsync { googleMap: GoogleMap ->
            googleMap.uiSettings.setAllGesturesEnabled(false)
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.time_entry_map_gray_style))
            googleMap.addMarker(
                MarkerOptions()
                    .position(placeLocation)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            )
            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            // The MapView is made visible only once the map is ready, after the marker and style
            // are in place.
            findViewById<MapView>(R.id.mapView)?.visibility = View.VISIBLE
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(placeLocation, 15F))
        }
    }

    override fun hideMap() {
        findViewById<ConstraintLayout>(R.id.mapLayout)?.apply {
            visibility = View.GONE
        }
    }

    override fun hideViewDailyTimesheetButton() {
        findViewById<Button>(R.id.viewDailyTimesheetButton)?.apply {
            visibility = View.GONE
        }
    }

    override fun hideChangeHistoryButton() {
        findViewById<ImageView>(R.id.changeHistoryButton)?.apply {
            visibility = View.GONE
        }

    }

    override fun hidePersonInitials() {
        findViewById<TextView>(R.id.personInitialsText)?.apply {
            visibility = View.GONE
        }
    }

    override fun hidePopupMenuDots() {
        findViewById<ImageView>(R.id.popupMenuDots)?.apply {
            visibility = View.GONE
        }
    }

    override fun showPopupMenuDots() {
        findViewById<ImageView>(R.id.popupMenuDots)?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the device info text with the offline badge span.
     */
    override fun showOfflineBadge(offlineBadgeSpan: Spannable) {
        findViewById<TextView>(R.id.deviceInfoText)?.apply {
            text = offlineBadgeSpan
        }
    }

    /**
     * Finishing the activity also leads to onDestroy, which stops the map if it was started and
     * detaches the presenter.
     */
    override fun closeScreen() {
        finish()
    }

    /**
     * Hides the same warning layout as hideDeletedTimeEntryWarning; the two methods have the same
     * effect.
     */
    override fun hideUploadError() {
        findViewById<ConstraintLayout>(R.id.warningLayout)?.apply {
            visibility = View.GONE
        }
    }

    override fun hideDeletedTimeEntryWarning() {
        findViewById<ConstraintLayout>(R.id.warningLayout)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Uses the error icon instead of the delete icon of showDeletedTimeEntryWarning, but does not
     * dim or disable the content.
     */
    override fun showUploadError(errorText: String) {
        findViewById<ConstraintLayout>(R.id.warningLayout)?.apply {
            visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.warningText)?.apply {
            text = errorText
        }
        findViewById<ImageView>(R.id.warningIcon).apply {
            setImageResource(R.drawable.ic_time_entry_error)
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onViewDailyTimesheetClicked(view: View) {
        presenter.openDailyTimesheetScreen()
    }

    private fun onPopupMenuDotsClicked(view: View) {
        presenter.openPopupMenu()
    }

    /**
     * Takes the same presenter path as the change history item in the popup menu.
     */
    private fun onChangeHistoryClicked(view: View) {
        presenter.changeHistoryButtonClicked()
    }
}
