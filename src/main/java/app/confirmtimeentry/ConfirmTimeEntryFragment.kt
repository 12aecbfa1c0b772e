/*
 * Gathers what is needed for one time entry and hands every choice to ConfirmTimeEntryPresenter,
 * which answers through the show and hide methods. newInstance stores the entry, person, company
 * and socket flag as arguments, and onCreate passes them on before presenter.onCreate. Each new
 * view attaches the UI, sets up location services and loads data. Location starts in onResume,
 * either through the API client's onConnected or directly, stops in onPause, and the client is
 * disconnected only in onDestroy. The map marker and the fence circles are drawn through withMap.
 */
package app.confirmtimeentry

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.mappopup.MapPopupFragment
import io.jibble.androidclient.cases.passcode.PasscodeFragment
import io.jibble.core.jibbleframework.domain.Company
import io.jibble.core.jibbleframework.domain.GeoFence
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PowerUpArray
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.generic.CustomSearchListDialog
import io.jibble.core.jibbleframework.generic.GenericFragment
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper
import io.jibble.core.jibbleframework.helpers.CustomToastMessageHelper
import io.jibble.core.jibbleframework.interfaces.ConfirmTimeEntryUI
import io.jibble.core.jibbleframework.interfaces.OnActivityDialogListItemClicked
import io.jibble.core.jibbleframework.interfaces.OnClientDialogListItemClicked
import io.jibble.core.jibbleframework.interfaces.TabBarUI
import io.jibble.core.jibbleframework.presenters.ConfirmTimeEntryPresenter
import io.jibble.core.jibbleframework.presenters.MapPopupPresenter
import io.jibble.core.jibbleframework.presenters.PasscodePresenter
import io.jibble.core.jibbleframework.presenters.SnapPopupPresenter

/**
 * Confirms a clock in or out before it is saved: in/out, activity, client, notes, location with
 * geofences, the snap and the person's last action. The presenter drives every view through
 * ConfirmTimeEntryUI; after a save the tab bar closes this screen.
 */
class ConfirmTimeEntryFragment : GenericFragment(), ConfirmTimeEntryUI {
    /**
     * Built with empty domain objects; readArguments then replaces them, and the socket status,
     * with the values passed through newInstance.
     */
    val presenter: ConfirmTimeEntryPresenter by lazy {
        // The presenter gets the application context, so it does not hold the activity.
        ConfirmTimeEntryPresenter(TimeEntry(), Person(), Company(), PowerUpArray(), App.getAppContext(), false)
    }

    /**
     * The pickers are kept so that onPause and the hide methods can dismiss them. Each show
     * replaces the earlier reference.
     */
    private var activityListDialog: CustomSearchListDialog? = null
    private var clientListDialog: CustomSearchListDialog? = null

    // The marker of the current position; it is replaced on every location update so the
    // geofence circles stay on the map.
    private var locationMarker: Marker? = null

    /**
     * One listener object lives as long as the fragment, so the instance that starts location
     * updates is the same one stopLocationUpdates removes in onPause.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // The presenter takes locations only through this call, which also reads the latest
            // fix and hands it to the geofence checks.
            presenter.onConnectedForLocation(this)
        }
    }

    /**
     * Only a successful connection starts location. The suspended and failed callbacks do nothing,
     * so the screen then stays without a position.
     */
    private val connectionCallbacks = object : GoogleApiClient.ConnectionCallbacks {
        override fun onConnected(bundle: Bundle?) {
            presenter.onConnectedForLocation(locationListener)
        }

        override fun onConnectionSuspended(cause: Int) {
        }
    }

    private val connectionFailedListener = object : GoogleApiClient.OnConnectionFailedListener {
        override fun onConnectionFailed(result: ConnectionResult) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is the application context, or null when the fragment has no activity.
        setContext(activity?.applicationContext)

        if (arguments != null) {
            val timeEntry = arguments?.getParcelable<TimeEntry>(ARG_TIME_ENTRY)
            val person = arguments?.getParcelable<Person>(ARG_PERSON)
            val company = arguments?.getParcelable<Company>(ARG_COMPANY)
            // With arguments present, getBoolean gives false for a missing key. A missing
            // parcelable arrives at readArguments as null.
            val socketStatus = arguments?.getBoolean(ARG_SOCKET_STATUS)

            presenter.readArguments(timeEntry, person, company, socketStatus)
        }

        // It runs whether or not arguments were read. Without them the presenter keeps the empty
        // objects from its constructor.
        presenter.onCreate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_confirm_time_entry, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.confirm_title)
        // Without Play services the map stays an empty area and its callbacks never run.
        view.findViewById<MapView>(R.id.map_view)?.onCreate(null)

        setupClickListeners(view)
        // The watcher is attached before loadData, so text that showNotes sets also passes through
        // afterTextChanged into setNote.
        setupNotes(view)

        // The UI is attached again for every new view, since onDestroyView detaches it.
        presenter.setUI(this, requireContext().applicationContext)
        // Services are set up for each new view. The actual connection starts in onResume, which
        // always follows this.
        presenter.initLocationServices(requireContext().applicationContext, connectionCallbacks, connectionFailedListener)
        presenter.loadData()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<MapView>(R.id.map_view)?.onResume()

        // A new client connects, and onConnected starts updates. A client still connected from an
        // earlier pause restarts updates here with the same listener.
        if (!presenter.checkGoogleApiClientConnected()) {
            presenter.connectGoogleApiClient()
        } else {
            presenter.onConnectedForLocation(locationListener)
        }
    }

    override fun onPause() {
        super.onPause()
        // Open pickers are dismissed so none is left over a window that goes away.
        activityListDialog?.dismiss()
        clientListDialog?.dismiss()

        // Updates stop at every pause and start again in onResume. The client itself stays
        // connected until onDestroy.
        presenter.stopLocationUpdates(locationListener)
        view?.findViewById<MapView>(R.id.map_view)?.onPause()
    }

    override fun onDestroyView() {
        // The map is destroyed while view still works for the lookup. The marker belonged to that
        // map, so its reference is dropped and the next view starts without one.
        view?.findViewById<MapView>(R.id.map_view)?.onDestroy()
        locationMarker = null
        super.onDestroyView()
        // Detached after super. This mirrors the setUI call that each onViewCreated makes.
        presenter.detachUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The client is disconnected before presenter.onDestroy, and only here, because the
        // presenter outlives each view.
        presenter.disconnectGoogleApiClient()
        presenter.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the request made by requestLocationServicePermissions is handled here. Other codes
        // go to the default handling.
        if (requestCode != LOCATION_PERMISSIONS_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // An empty result means the request was interrupted; nothing is reported then.
        if (grantResults.isEmpty()) {
            return
        }

        // Only the first result decides. Fine and coarse are asked together, and index 0 is the
        // fine-location answer.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            presenter.locationPermissionEnabled()
        } else {
            presenter.locationPermissionDenied()
        }
    }

    // region click listeners & user interactions

    private fun setupClickListeners(view: View) {
        // In is action 1, out is action 2.
        view.findViewById<TextView>(R.id.btn_action_in)?.setOnClickListener { presenter.setAction(1) }
        view.findViewById<TextView>(R.id.btn_action_out)?.setOnClickListener { presenter.setAction(2) }

        view.findViewById<View>(R.id.ll_activity_select)?.setOnClickListener { presenter.selectActivity() }
        // Tapping the coloured label opens the picker just as the row does.
        view.findViewById<TextView>(R.id.tv_activity_label)?.setOnClickListener { presenter.selectActivity() }
        view.findViewById<ImageView>(R.id.iv_activity_clear)?.setOnClickListener { presenter.clearSelectedActivity() }

        view.findViewById<View>(R.id.ll_client)?.setOnClickListener { presenter.selectClient() }
        view.findViewById<ImageView>(R.id.iv_client_clear)?.setOnClickListener { presenter.clearSelectedClient() }

        view.findViewById<View>(R.id.fl_snap)?.setOnClickListener { presenter.selfieTapped() }
        view.findViewById<View>(R.id.view_map_overlay)?.setOnClickListener { presenter.mapTapped() }
        // This warning opens the same authorised-locations flow as the button on the
        // out-of-perimeter alert.
        view.findViewById<TextView>(R.id.tv_not_in_geofence_warning)?.setOnClickListener { presenter.authorisedLocationsClicked() }

        view.findViewById<View>(R.id.btn_confirm)?.setOnClickListener { confirmTimeEntry() }
    }

    private fun setupNotes(view: View) {
        // The note goes to the presenter as it is typed, so redrawing the screen (for example on
        // an in/out switch) shows what was typed.
        view.findViewById<EditText>(R.id.et_notes)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                presenter.setNote(s?.toString() ?: "")
            }
        })
    }

    private fun confirmTimeEntry() {
        // The current text is set again right before the check, so the note that is saved is what
        // the field shows at the moment of the tap.
        view?.findViewById<EditText>(R.id.et_notes)?.let {
            presenter.setNote(it.text.toString())
        }
        // Validation and saving belong to the presenter, which reports back through the message
        // methods and the navigation methods below.
        presenter.checkAndSaveTimeEntry()
    }

    // endregion

    // region UI updates

    override fun disableConfirmButton() {
        view?.findViewById<View>(R.id.btn_confirm)?.isEnabled = false
    }

    override fun enableConfirmButton() {
        view?.findViewById<View>(R.id.btn_confirm)?.isEnabled = true
    }

    override fun selectInAction() {
        showSelectedAction(R.id.btn_action_in, R.color.confirm_in_color, R.id.btn_action_out)
    }

    override fun selectOutAction() {
        showSelectedAction(R.id.btn_action_out, R.color.confirm_out_color, R.id.btn_action_in)
    }

    /**
     * Colours the chosen toggle and resets the other, so only one of in and out looks selected.
     * Without a context nothing changes.
     */
    private fun showSelectedAction(selectedId: Int, selectedColor: Int, otherId: Int) {
        val context = context ?: return
        view?.findViewById<TextView>(selectedId)?.apply {
            setBackgroundColor(ContextCompat.getColor(context, selectedColor))
            setTextColor(ContextCompat.getColor(context, R.color.confirm_background))
        }
        view?.findViewById<TextView>(otherId)?.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.confirm_toggle_unselected))
            setTextColor(ContextCompat.getColor(context, R.color.confirm_text_primary))
        }
    }

    override fun showTime(timeEntryTime: String?) {
        view?.findViewById<TextView>(R.id.tv_time)?.text = timeEntryTime
    }

    override fun showDate(timeEntryDate: String?) {
        view?.findViewById<TextView>(R.id.tv_date)?.text = timeEntryDate
    }

    override fun showPersonName(personName: String?) {
        view?.findViewById<TextView>(R.id.tv_person_name)?.text = personName
    }

    override fun showPersonDeviceModelAndNameInfo(deviceModel: String?, deviceName: String?) {
        // Kotlin templates print a null value as the text "null" on either side of the bar.
        view?.findViewById<TextView>(R.id.tv_device_info)?.text = "$deviceModel | $deviceName"
    }

    override fun showJibbleInAction() {
        view?.findViewById<ImageView>(R.id.iv_action_type)?.setImageResource(R.drawable.ic_jibble_in)
    }

    override fun showJibbleOutAction() {
        view?.findViewById<ImageView>(R.id.iv_action_type)?.setImageResource(R.drawable.ic_jibble_out)
    }

    override fun showActivity() {
        view?.findViewById<View>(R.id.ll_activity)?.visibility = View.VISIBLE
    }

    override fun hideActivity() {
        view?.findViewById<View>(R.id.ll_activity)?.visibility = View.GONE
    }

    override fun showClient() {
        view?.findViewById<View>(R.id.ll_client)?.visibility = View.VISIBLE
    }

    override fun hideClient() {
        view?.findViewById<View>(R.id.ll_client)?.visibility = View.GONE
    }

    override fun showSelectActivity() {
        view?.findViewById<TextView>(R.id.tv_activity_prompt)?.apply {
            text = getString(R.string.activity_btn_select_activity)
            // context inside apply is the TextView's, not the fragment's, so it is never null
            // here.
            setTextColor(ContextCompat.getColor(context, R.color.confirm_text_secondary))
        }
        view?.findViewById<TextView>(R.id.tv_activity_label)?.visibility = View.GONE
    }

    override fun showActivityLabel(activityLabel: String?, color: Int) {
        // The prompt is blanked, not hidden, so the row keeps its layout while the tinted label
        // shows the choice.
        view?.findViewById<TextView>(R.id.tv_activity_prompt)?.text = ""
        view?.findViewById<TextView>(R.id.tv_activity_label)?.apply {
            visibility = View.VISIBLE
            // color is a colour value, not a resource id, and it goes straight to the background
            // drawable.
            tintBackground(this, color)
            setTextColor(ContextCompat.getColor(context, R.color.confirm_background))
            text = activityLabel
        }
    }

    override fun showActivityRequiredWarning() {
        view?.findViewById<TextView>(R.id.tv_activity_prompt)?.apply {
            text = getString(R.string.activity_btn_select_activity)
            setTextColor(ContextCompat.getColor(context, R.color.confirm_out_color))
        }
        view?.findViewById<TextView>(R.id.tv_activity_label)?.visibility = View.GONE
        // Both the prompt and the warning use the out colour, and the label is hidden so the
        // prompt is what shows.
        view?.findViewById<TextView>(R.id.tv_activity_required_warning)?.visibility = View.VISIBLE
    }

    override fun hideActivityRequiredWarning() {
        view?.findViewById<TextView>(R.id.tv_activity_prompt)?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.confirm_text_secondary))
        }
        view?.findViewById<TextView>(R.id.tv_activity_required_warning)?.visibility = View.GONE
    }

    override fun showActivityClearButton() {
        view?.findViewById<ImageView>(R.id.iv_activity_clear)?.visibility = View.VISIBLE
    }

    override fun hideActivityClearButton() {
        view?.findViewById<ImageView>(R.id.iv_activity_clear)?.visibility = View.GONE
    }

    override fun showSelectClient() {
        view?.findViewById<TextView>(R.id.tv_client)?.apply {
            text = getString(R.string.client_btn_select_client)
            setTextColor(ContextCompat.getColor(context, R.color.confirm_text_secondary))
        }
    }

    override fun showClientLabel(clientLabel: String?) {
        view?.findViewById<TextView>(R.id.tv_client)?.apply {
            text = clientLabel
            setTextColor(ContextCompat.getColor(context, R.color.confirm_text_primary))
        }
    }

    override fun showClientNotBillable() {
        view?.findViewById<TextView>(R.id.tv_client)?.apply {
            text = getString(R.string.client_btn_not_billable)
            setTextColor(ContextCompat.getColor(context, R.color.confirm_text_secondary))
        }
    }

    override fun showClientClearButton() {
        view?.findViewById<ImageView>(R.id.iv_client_clear)?.visibility = View.VISIBLE
    }

    override fun hideClientClearButton() {
        view?.findViewById<ImageView>(R.id.iv_client_clear)?.visibility = View.GONE
    }

    override fun showActivityList(activities: List<String?>, selectedActivity: Int?) {
        val context = context ?: return
        // Selection goes back by name; the presenter turns it into an index of the shown list.
        activityListDialog = CustomSearchListDialog(
            context,
            activities.toTypedArray(),
            getString(R.string.dialog_title_choose_activity),
            object : OnActivityDialogListItemClicked {
                override fun onItemClicked(activityName: String, position: Int) {
                    presenter.onFilteredActivityDialogClicked(activityName)
                }
            }
        )
        // Each call builds a new dialog. Only the latest one is kept for dismiss.
        activityListDialog?.show()
    }

    override fun hideActivityList() {
        activityListDialog?.dismiss()
    }

    override fun showClientList(clients: List<String?>, selectedClient: Int?) {
        val context = context ?: return
        // Works like the activity list. The selection goes back by name to
        // onFilteredClientDialogClicked.
        clientListDialog = CustomSearchListDialog(
            context,
            clients.toTypedArray(),
            getString(R.string.dialog_title_choose_client),
            object : OnClientDialogListItemClicked {
                override fun onItemClicked(clientName: String, position: Int) {
                    presenter.onFilteredClientDialogClicked(clientName)
                }
            }
        )
        clientListDialog?.show()
    }

    override fun hideClientList() {
        clientListDialog?.dismiss()
    }

    override fun showNotes(notes: String?) {
        view?.findViewById<EditText>(R.id.et_notes)?.apply {
            visibility = View.VISIBLE
            // null counts as empty. Text is replaced only when it differs, because setText moves
            // the cursor and fires the watcher, so a redraw while the user types leaves the field
            // alone.
            if (text.toString() != (notes ?: "")) {
                setText(notes)
            }
        }
    }

    override fun hideNotes() {
        view?.findViewById<EditText>(R.id.et_notes)?.visibility = View.GONE
    }

    override fun showEmptyNote() {
        // The hint shows for an empty note.
        view?.findViewById<EditText>(R.id.et_notes)?.apply {
            // An already empty field is left alone, which avoids an extra afterTextChanged with
            // the same empty note.
            if (text.isNotEmpty()) {
                setText("")
            }
        }
    }

    override fun showPrevJibble() {
        view?.findViewById<View>(R.id.ll_last_action)?.visibility = View.VISIBLE
    }

    override fun hidePrevJibble() {
        view?.findViewById<View>(R.id.ll_last_action)?.visibility = View.GONE
    }

    override fun showLastInInfo() {
        // Both last-in and last-out show the row first, so the presenter does not need a separate
        // showPrevJibble call.
        showPrevJibble()
        view?.findViewById<TextView>(R.id.tv_last_action_type)?.text = getString(R.string.confirm_last_in)
    }

    override fun showLastOutInfo() {
        showPrevJibble()
        view?.findViewById<TextView>(R.id.tv_last_action_type)?.text = getString(R.string.confirm_last_out)
    }

    override fun showLastActionTimeAgo(timeFromLastRecord: String?) {
        view?.findViewById<TextView>(R.id.tv_last_action_time)?.text = timeFromLastRecord
    }

    override fun showLastActionActivity(recentActivity: String?, color: Int) {
        view?.findViewById<TextView>(R.id.tv_last_action_activity)?.apply {
            visibility = View.VISIBLE
            // color is a colour value, and it is applied straight to the label's background.
            tintBackground(this, color)
            text = recentActivity
        }
    }

    override fun hideLastActionActivity() {
        view?.findViewById<TextView>(R.id.tv_last_action_activity)?.visibility = View.GONE
    }

    private fun tintBackground(textView: TextView, color: Int) {
        // The background may be any of these drawable kinds; each is recoloured its own way.
        val background = textView.background
        // Any other background kind keeps its colour.
        if (background is ShapeDrawable) {
            background.paint.color = color
        } else if (background is GradientDrawable) {
            background.setColor(color)
        } else if (background is ColorDrawable) {
            background.color = color
        }
    }

    override fun showImage(url: String?) {
        // The initials are hidden so that only the photo shows. Picasso fills the circle with the
        // placeholder until the image loads.
        view?.findViewById<TextView>(R.id.tv_person_initials)?.visibility = View.GONE
        view?.findViewById<CircleImageView>(R.id.civ_snap)?.let {
            Picasso.get().load(url).placeholder(R.drawable.placeholder).into(it)
        }
    }

    override fun showImage(imageBitmap: Bitmap?) {
        view?.findViewById<TextView>(R.id.tv_person_initials)?.visibility = View.GONE
        view?.findViewById<CircleImageView>(R.id.civ_snap)?.setImageBitmap(imageBitmap)
    }

    override fun showEmptyImageWithInitials(personInitials: String?) {
        val context = context ?: return
        // A solid colour fills the circle, and the initials are shown on top of it.
        view?.findViewById<CircleImageView>(R.id.civ_snap)
            ?.setImageDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.confirm_initials_background)))
        view?.findViewById<TextView>(R.id.tv_person_initials)?.apply {
            visibility = View.VISIBLE
            text = personInitials
        }
    }

    // endregion

    // region location and map

    override fun showLocation(position: Location, radius: Int) {
        // The row is shown at once. The map work below may happen later, or never without a map.
        view?.findViewById<View>(R.id.ll_location)?.visibility = View.VISIBLE

        // The second argument is the pin type: 1 (green) inside a fence or with no fences, 0
        // (red) outside every fence.
        val pin = if (radius == ConfirmTimeEntryPresenter.GREEN_PIN) R.drawable.ic_location_green_pin else R.drawable.confirm_ic_location_red_pin
        val markerBitmap = BitmapFactory.decodeResource(resources, pin)
        val target = LatLng(position.latitude, position.longitude)

        withMap { googleMap ->
            locationMarker?.remove()
            locationMarker = googleMap.addMarker(
                MarkerOptions()
                    .position(target)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
            )
            // Zoom level 15, one step closer than the sheet's 14. The camera follows each new fix.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15f))
        }
    }

    override fun hideLocation() {
        view?.findViewById<View>(R.id.ll_location)?.visibility = View.GONE
    }

    override fun showLocationGeoFenceName(geoFenceName: String?) {
        view?.findViewById<View>(R.id.ll_location)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_location_name)?.text = geoFenceName
    }

    override fun showLocationNotSet() {
        view?.findViewById<View>(R.id.ll_location)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_location_name)?.text = getString(R.string.confirm_location_not_set)
    }

    override fun drawGeoFenceCircleOnMap(geoFencePosition: Location, radius: Double) {
        val context = context ?: return
        // Uses the same circle style as the authorised-locations sheet, through the shared
        // extension at the end of this file.
        withMap { googleMap -> googleMap.addGeoFenceCircle(context, geoFencePosition, radius) }
    }

    /**
     * Runs the block once the map is ready. Without a map (no Play services) it never runs, and
     * the rest of the screen does not wait for it.
     */
    private fun withMap(block: (GoogleMap) -> Unit) {
        val mapView = view?.findViewById<MapView>(R.id.map_view) ?: return
        // getMapAsync calls back once the map is ready. If the view is gone by then, the block is
        // dropped.
        mapView.getMapAsync { googleMap ->
            if (view == null) {
                return@getMapAsync
            }
            // The style is set again before every block, so each caller gets the same look
            // whichever call reaches the map first.
            setupMap(googleMap)
            block(googleMap)
        }
    }

    private fun setupMap(googleMap: GoogleMap) {
        // With gestures off, the map cannot be panned away from the marker.
        googleMap.uiSettings.setAllGesturesEnabled(false)
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.time_entry_map_gray_style))
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
    }

    override fun showNotInGeoFenceWarning() {
        view?.findViewById<TextView>(R.id.tv_not_in_geofence_warning)?.visibility = View.VISIBLE
    }

    override fun hideNotInGeoFenceWarning() {
        view?.findViewById<TextView>(R.id.tv_not_in_geofence_warning)?.visibility = View.GONE
    }

    override fun showMockLocationWarning() {
        view?.findViewById<TextView>(R.id.tv_mock_location_warning)?.visibility = View.VISIBLE
    }

    override fun hideMockLocationWarning() {
        view?.findViewById<TextView>(R.id.tv_mock_location_warning)?.visibility = View.GONE
    }

    /**
     * Fine and coarse are asked together. The answer comes back to onRequestPermissionsResult
     * under LOCATION_PERMISSIONS_REQUEST_CODE.
     */
    override fun requestLocationServicePermissions() {
        requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            LOCATION_PERMISSIONS_REQUEST_CODE
        )
    }

    override fun showJibbleRestrictedLocationAlert() {
        // Close reports the missing permission to the presenter; the other button opens the
        // app's settings.
        val activity = activity ?: return
        AlertDialogHelper.showAlertWithActionButton(
            activity,
            getString(R.string.confirm_restricted_location_alert),
            getString(R.string.dialog_close_text),
            getString(R.string.dialog_app_permission_text),
            { openAppSettings() },
            { presenter.locationPermissionsNotEnabled() }
        )
    }

    override fun showLocationSettingEnabledWarning() {
        val activity = activity ?: return
        // No close callback is passed here, unlike in showJibbleRestrictedLocationAlert.
        AlertDialogHelper.showAlertWithActionButton(
            activity,
            getString(R.string.confirm_location_setting_warning),
            getString(R.string.dialog_close_text),
            getString(R.string.dialog_app_permission_text),
            { openAppSettings() }
        )
    }

    override fun showEnableLocationPermissionsError() {
        val activity = activity ?: return
        AlertDialogHelper.showAlertWithActionButton(
            activity,
            getString(R.string.confirm_location_permission_error),
            getString(R.string.dialog_close_text),
            getString(R.string.dialog_app_permission_text),
            { openAppSettings() }
        )
    }

    override fun showLocationEnabledButGPSClosed() {
        val activity = activity ?: return
        // This alert and the global-location error open the system location settings, not the
        // app's details page.
        AlertDialogHelper.showAlertWithActionButton(
            activity,
            getString(R.string.confirm_gps_closed),
            getString(R.string.dialog_close_text),
            getString(R.string.confirm_location_settings_button),
            { openLocationSettings() }
        )
    }

    override fun showEnableGlobalLocationError() {
        val activity = activity ?: return
        AlertDialogHelper.showAlertWithActionButton(
            activity,
            getString(R.string.confirm_global_location_error),
            getString(R.string.dialog_close_text),
            getString(R.string.confirm_location_settings_button),
            { openLocationSettings() }
        )
    }

    override fun showOutOfPerimeterWarning() {
        val activity = activity ?: return
        // Its action button opens the same sheet as the not-in-geofence warning.
        AlertDialogHelper.showAlertWithActionButton(
            activity,
            getString(R.string.confirm_out_of_perimeter_warning),
            getString(R.string.dialog_ok_text),
            getString(R.string.confirm_authorised_locations_button),
            { presenter.authorisedLocationsClicked() }
        )
    }

    override fun openAuthorisedLocationsBottomSheet(locations: List<GeoFence>, location: Location?) {
        // location may be null, and the sheet then skips reading its arguments into its presenter.
        AuthorisedLocationsBottomSheet.newInstance(locations, location)
            .show(childFragmentManager, "authorised_locations_bottom_sheet")
    }

    override fun showMapPopup(presenter: MapPopupPresenter) {
        // The child fragment manager ties the popup to this fragment rather than to the activity.
        MapPopupFragment.newInstance(presenter).show(childFragmentManager, "mapPopupDialog")
    }

    private fun openAppSettings() {
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package URI makes the settings screen open on this app's details page.
            data = Uri.fromParts("package", activity?.packageName, null)
        }
        startActivity(intent)
    }

    private fun openLocationSettings() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    // endregion

    // region messages

    override fun showNoClientsWarning() {
        showMessage(getString(R.string.confirm_no_clients_warning))
    }

    override fun showNoActivitiesWarning() {
        showMessage(getString(R.string.confirm_no_activities_warning))
    }

    override fun showConfirmNotEnabledWithOnlyClient() {
        // Uses a toast on the application context instead of showMessage.
        Toast.makeText(App.getContext(), R.string.choose_an_activity, Toast.LENGTH_SHORT).show()
    }

    override fun showSelectActivityError() {
        showMessage(getString(R.string.dialog_message_select_activity_error))
    }

    override fun showNotAllowedToJibbleWithThatActivity() {
        showMessage(getString(R.string.confirm_not_allowed_activity))
    }

    override fun showNotAllowedToJibbleWithThatClient() {
        showMessage(getString(R.string.confirm_not_allowed_client))
    }

    override fun showNoteLengthError() {
        showMessage(getString(R.string.dialog_message_note_length_error))
    }

    override fun showDoubleInError() {
        showMessage(getString(R.string.alert_message_double_jibble_in))
    }

    override fun showDoubleOutError() {
        showMessage(getString(R.string.alert_message_double_jibble_out))
    }

    override fun showFirstTimeJibbleOutNotAllowed() {
        showMessage(getString(R.string.confirm_first_out_not_allowed))
    }

    override fun showJibbleInSuccessPopup() {
        // Inflated with a null parent, so the root layout params of the toast layout are not
        // applied.
        CustomToastMessageHelper.showCustomToastMessage(
            layoutInflater.inflate(R.layout.custom_toast_message_layout_in, null),
            App.getContext()
        )
    }

    override fun showJibbleOutSuccessPopup() {
        CustomToastMessageHelper.showCustomToastMessage(
            layoutInflater.inflate(R.layout.custom_toast_message_layout_out, null),
            App.getContext()
        )
    }

    override fun showOfflineButton() {
        view?.findViewById<Toolbar>(R.id.toolbar)?.run {
            // Calls the one-argument showOfflineButton with the toolbar, not this override.
            // Without a view nothing is shown.
            showOfflineButton(this)
        }
    }

    // endregion

    // region other screens

    override fun showSnapPopup(presenter: SnapPopupPresenter) {
        // Like the other popups, it goes on the child fragment manager under its own tag.
        SnapPopupFragment.newInstance(presenter).show(childFragmentManager, "snapPopupDialog")
    }

    override fun showPasscodeScreen(presenter: PasscodePresenter) {
        PasscodeFragment.newInstance(presenter).show(childFragmentManager, "passcodeDialog")
    }

    override fun openLogTab() {
        (activity as? TabBarUI)?.selectActionLog()
    }

    override fun backToRoot() {
        // isAdded guards the call, because parentFragmentManager throws once the fragment is no
        // longer attached to a manager.
        if (isAdded) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving only the root
            // screen.
            parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    // endregion

    companion object {
        private const val ARG_TIME_ENTRY = "arg_frag_time_entry"
        private const val ARG_PERSON = "arg_frag_person"
        private const val ARG_COMPANY = "arg_frag_company"
        private const val ARG_SOCKET_STATUS = "arg_frag_socket_status"
        /**
         * This must match the check in onRequestPermissionsResult, and no other request of this
         * fragment may use it.
         */
        private const val LOCATION_PERMISSIONS_REQUEST_CODE = 1001

        /**
         * The fourth argument is the socket status, whatever the call sites name it.
         */
        fun newInstance(timeEntry: TimeEntry, person: Person, company: Company, socketStatus: Boolean): ConfirmTimeEntryFragment {
            return ConfirmTimeEntryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_TIME_ENTRY, timeEntry)
                    putParcelable(ARG_PERSON, person)
                    putParcelable(ARG_COMPANY, company)
                    // It is stored as a plain boolean, which onCreate reads back with getBoolean.
                    putBoolean(ARG_SOCKET_STATUS, socketStatus)
                }
            }
        }
    }
}

/** Draws a geofence's circle in the app's geofence colours; the confirm screen and its sheet share it. */
internal fun GoogleMap.addGeoFenceCircle(context: Context, geoFencePosition: Location, radius: Double) {
    // CircleOptions takes the radius in metres and the stroke width in screen pixels, so the
    // outline is 3 pixels at every zoom.
    addCircle(
        CircleOptions()
            .center(LatLng(geoFencePosition.latitude, geoFencePosition.longitude))
            .radius(radius)
            .strokeColor(ContextCompat.getColor(context, R.color.geofence_circle_stroke_color))
            .strokeWidth(3f)
            .fillColor(ContextCompat.getColor(context, R.color.geofence_circle_fill_color))
    )
}
