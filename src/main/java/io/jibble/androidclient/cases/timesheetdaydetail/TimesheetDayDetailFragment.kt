/*
 * Shows one timesheet day's time entries in a list and acts as the view for a
 * TimesheetDayDetailPresenter. The presenter arrives as a Parcelable in the fragment arguments
 * through newInstance, is read in onCreate, and is bound with setUI when the view is created. From
 * then on, the presenter pushes data and state back through UI callbacks such as
 * showPresenterContainer, toggleVisibilityOfEmptyState and stopSwipeRefresh. User actions are
 * forwarded to the presenter: FAB taps, pull-to-refresh, left swipes on rows, scrolling and dialog
 * choices. EventBus registration follows onStart/onStop, so the subscriber methods receive events
 * only while the fragment is started.
 */
package io.jibble.androidclient.cases.timesheetdaydetail

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import deletetimeentry.DeleteTimeEntryBottomSheet
import timesheetday.SwipeItemTouchCallback
import timesheetday.TimesheetDayDetailAdapter

import com.google.android.material.floatingactionbutton.FloatingActionButton

import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.addtimeentry.AddTimeEntryActivity
import io.jibble.androidclient.cases.viewtimeentry.ViewTimeEntryActivity
import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PowerUp
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.domain.TimesheetDayReloadEvent
import io.jibble.core.jibbleframework.generic.GenericFragment
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper
import io.jibble.core.jibbleframework.helpers.CustomToastMessageHelper
import io.jibble.core.jibbleframework.helpers.SnackBarHelper
import io.jibble.core.jibbleframework.interfaces.RecyclerItemTouchHelperListener
import io.jibble.core.jibbleframework.interfaces.TimesheetDayDetailUI
import io.jibble.core.jibbleframework.presenters.TimesheetDayDetailPresenter

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode


/**
 * Implementation of the [GenericFragment] that shows timesheet days details.
 */
class TimesheetDayDetailFragment : GenericFragment(), TimesheetDayDetailUI,
    RecyclerItemTouchHelperListener {
    /**
     * Null until onCreate reads it from the arguments or setPresenter assigns it. Every use goes
     * through ?., so presenter calls are skipped while it is null.
     */
    private var presenter: TimesheetDayDetailPresenter? = null
    /**
     * A single adapter, created with the fragment and reused across view recreations. The
     * presenter fills it through showContainer.
     */
    private val adapter = TimesheetDayDetailAdapter()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Assigns the App context to the inherited context property.
        context = App.getContext()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is read only when the arguments contain the key that newInstance writes.
        if (arguments != null && requireArguments()
                .get("timesheet_detail_log_presenter") != null
        ) {
            // getParcelable returns null when the value is missing or not of this type; the early
            // return then leaves the field untouched.
            val presenterParcelable = requireArguments()
                .getParcelable<TimesheetDayDetailPresenter>("timesheet_detail_log_presenter")
                ?: return
            presenter = presenterParcelable
            // Removing the key means any later read of these arguments finds no presenter, so the
            // field stays null unless setPresenter is called.
            requireArguments().remove("timesheet_detail_log_presenter")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_timesheet_day_detail_log, container, false)
        // Binds this fragment as the presenter's UI on every view creation, so the presenter
        // always talks to the instance that owns the current view.
        setPresenter(presenter)
        return view
    }

    /**
     * EventBus delivers each posted EventBusEventType to all three subscribers of that type, so
     * each one filters by value. On dismissal, notifyDataSetChanged rebinds every row, which puts
     * back a row left swiped out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteTimeEntryBottomsheetDismissed(eventType: EventBusEventType) {
        if (eventType == EventBusEventType.DELETE_TIME_ENTRY_BOTTOMSHEET_DISMISSED) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Reloads each time the fragment resumes, for example on returning from the add or view entry
     * activity.
     */
    override fun onResume() {
        super.onResume()
        presenter?.loadData()
    }

    /**
     * Registration here and unregistration in onStop are paired, so the fragment is never left
     * subscribed after it stops.
     */
    override fun onStart() {
        presenter?.registerEventBus(this)
        super.onStart()
    }

    override fun onStop() {
        presenter?.unRegisterEventBus(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeEntryDeleted(eventType: EventBusEventType) {
        if (eventType == EventBusEventType.TIME_ENTRY_DELETED) {
            presenter?.loadData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeEntryUpdated(eventType: EventBusEventType) {
        if (eventType == EventBusEventType.TIME_ENTRY_UPDATED) {
            presenter?.loadData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimesheetDayReloaded(event: TimesheetDayReloadEvent) {
        // === on an enum constant behaves the same as ==. The picked day is set first so that
        // fetchData works on the new date.
        if (event.eventBusEventType === EventBusEventType.RELOAD_TIMESHEET_DAY) {
            presenter?.setCurrentPickedDay(event.date)
            presenter?.fetchData()
        }
    }

    /**
     * These helpers look views up through view, which is only set after onCreateView returns, so
     * they must run here. setupRecyclerView also calls setupScrollListener and
     * setupItemTouchHelper.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupFab()
        setupSwipeRefresh()
    }

    /**
     * The entry is passed to the sheet under "time_entry_bundle". If the fragment has no
     * fragmentManager, no sheet is shown.
     */
    override fun openDeleteTimeEntryBottomSheet(timeEntry: TimeEntry) {
        val bs = DeleteTimeEntryBottomSheet()
        val bundle = Bundle()
        bundle.putParcelable("time_entry_bundle", timeEntry)
        bs.arguments = bundle
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            bs.show(fragmentManager, "delete_time_entry_bottom_sheet")
        }
    }

    /**
     * The field is always replaced, but setUI is called only for a non-null presenter.
     */
    override fun setPresenter(presenter: TimesheetDayDetailPresenter?) {
        this.presenter = presenter
        if (presenter != null) {
            this.presenter!!.setUI(this)
        }
    }

    /**
     * The person and the entry travel to AddTimeEntryActivity as extras under "person" and
     * "time_entry".
     */
    override fun showAddNewTimeEntryScreen(
        te: TimeEntry,
        person: Person,
        powerups: ArrayList<PowerUp>
    ) {
        val intent = Intent(activity, AddTimeEntryActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("person", person)
        bundle.putParcelable("time_entry", te)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Shows a long snackbar on the root view, coloured from the error-red and white color
     * resources.
     */
    override fun showFetchError() {
        SnackBarHelper.createCustomizedLongSnackBar(
            view, resources.getString(
                R.string.snackbar_error_fetching_timesheets
            ), ContextCompat.getColor(requireContext(), R.color.error_red_color),
            ContextCompat.getColor(requireContext(), R.color.color_white)
        ).show()
    }

    /**
     * The toast layout is inflated with a null parent and then shown through the App context.
     */
    override fun showJibbleInSuccessPopup() {
        CustomToastMessageHelper.showCustomToastMessage(
            layoutInflater.inflate(
                R.layout.custom_toast_message_layout_in,
                null
            ), App.getContext()
        )
    }

    override fun showJibbleOutSuccessPopup() {
        CustomToastMessageHelper.showCustomToastMessage(
            layoutInflater.inflate(
                R.layout.custom_toast_message_layout_out,
                null
            ), App.getContext()
        )
    }

    /**
     * item is the row position. Confirming passes it back to the presenter's deleteTimeEntry,
     * while cancelling rebinds the list so the swiped row returns.
     */
    override fun showProductivityDataLostWarningDialogWhenDelete(item: Int) {
        AlertDialogHelper.showAlertWithTwoButtons(
            activity, getString(R.string.are_you_sure_edit_entry_title),
            getString(R.string.are_you_sure_delete_entry_message), getString(R.string.yes_delete_btn),
            getString(R.string.dialog_btn_cancel), { deleteTimeEntryConfirmed(item) }, { onDeleteDialogCancelled() }
        )
    }

    /**
     * Confirming opens the view screen through the presenter; cancelling rebinds the list.
     */
    override fun showProductivityDataLostWarningDialogWhenEdit() {
        AlertDialogHelper.showAlertWithTwoButtons(
            activity, getString(R.string.are_you_sure_edit_entry_title),
            getString(R.string.are_you_sure_edit_entry_message), getString(R.string.dialog_continue_text),
            getString(R.string.dialog_btn_cancel), { onEditDialogConfirmed() }, { onEditDialogCancelled() }
        )
    }

    /**
     * Uses the same extras keys as showAddNewTimeEntryScreen, but targets ViewTimeEntryActivity.
     */
    override fun showViewTimeEntryScreen(
        te: TimeEntry,
        person: Person,
        powerups: ArrayList<PowerUp>
    ) {
        val intent = Intent(activity, ViewTimeEntryActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("person", person)
        bundle.putParcelable("time_entry", te)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Nothing happens if the view is gone or no refresh is running. Nothing else in this fragment
     * clears the spinner started by a pull.
     */
    override fun stopSwipeRefresh() {
        val swipeRefreshLayout = view
            ?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * Swaps the list and the empty-state layout. GONE removes the hidden one from layout, and each
     * lookup is null-checked, so calls made without a view have no effect.
     */
    override fun toggleVisibilityOfEmptyState(isVisible: Boolean) {
        if (isVisible) {
            if (view?.findViewById<RecyclerView>(R.id.timeEntriesRecyclerView)
                != null
            ) {
                view?.findViewById<RecyclerView>(R.id.timeEntriesRecyclerView)
                    ?.visibility = View.GONE
            }
            if (view?.findViewById<ConstraintLayout>(R.id.emptyStateLayout)
                != null
            ) {
                view?.findViewById<ConstraintLayout>(R.id.emptyStateLayout)
                    ?.visibility = View.VISIBLE
            }
        } else {
            if (view?.findViewById<RecyclerView>(R.id.timeEntriesRecyclerView)
                != null
            ) {
                view?.findViewById<RecyclerView>(R.id.timeEntriesRecyclerView)
                    ?.visibility = View.VISIBLE
            }
            if (view?.findViewById<ConstraintLayout>(R.id.emptyStateLayout)
                != null
            ) {
                view?.findViewById<ConstraintLayout>(R.id.emptyStateLayout)
                    ?.visibility = View.GONE
            }
        }
    }

    private fun onEditDialogConfirmed() {
        presenter?.openViewTimeEntryScreen()
    }

    private fun onEditDialogCancelled() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Each tap goes through onFabClicked to the presenter; the clicked view argument is not used
     * there.
     */
    private fun setupFab() {
        view?.findViewById<FloatingActionButton>(R.id.addTimeEntryFab)
            ?.setOnClickListener { v -> onFabClicked(v) }
    }

    private fun onFabClicked(view: View) {
        presenter?.onAddNewTimeEntryFabButtonTapped()
    }

    private fun setupRecyclerView() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.timeEntriesRecyclerView)
        // Throws if the view or the list id is missing; it is only reached from onViewCreated,
        // where the view exists.
        recyclerView!!.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = true
        setupScrollListener()
        setupItemTouchHelper()
    }

    private fun setupScrollListener() {
        // Scroll offsets come from the enclosing NestedScrollView rather than from the
        // RecyclerView.
        view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
            .setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int -> onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY) }
    }

    private fun onScrollChanged(
        v: NestedScrollView?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Only the vertical offsets are passed on, old before new; the horizontal values are
        // dropped.
        presenter?.applyScrollingLogic(oldScrollY, scrollY)
    }


    private fun setupSwipeRefresh() {
        val swipeRefreshLayout = view
            ?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // setDistanceToTriggerSync takes a pixel distance the user must pull before a refresh
        // fires.
        swipeRefreshLayout?.setColorSchemeColors(Color.parseColor("#fd7a31"))
        swipeRefreshLayout?.setOnRefreshListener { this.refreshFromSwipe() }
        swipeRefreshLayout?.setDistanceToTriggerSync(500)
    }

    /**
     * A pull calls fetchData, while resume and the entry events call loadData.
     */
    private fun refreshFromSwipe() {
        presenter?.fetchData()
    }

    private fun setupItemTouchHelper() {
        // No drag directions; entries can only be swiped to the left
        val itemTouchHelperCallback: ItemTouchHelper.Callback =
            SwipeItemTouchCallback(0, ItemTouchHelper.LEFT, this)
        // Attaches to the same RecyclerView that setupRecyclerView configured.
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        val recyclerView =
            view?.findViewById<RecyclerView>(R.id.timeEntriesRecyclerView)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Reached only from the delete warning dialog's confirm button.
     */
    private fun deleteTimeEntryConfirmed(item: Int) {
        presenter?.deleteTimeEntry(item)
    }

    private fun onDeleteDialogCancelled() {
        adapter.notifyDataSetChanged()
    }

    override fun hideLoadingView() {
        // Hands the adapter a newly constructed PresenterContainer in place of the current one.
        adapter.showContainer(PresenterContainer())
    }

    override fun hideNewTimeEntryFabButton() {
        view?.findViewById<FloatingActionButton>(R.id.addTimeEntryFab)
            ?.hide()
    }

    /**
     * Only the adapter position reaches the presenter. The direction is always LEFT, because that
     * is the only swipe direction the callback allows.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        presenter?.timeEntrySwiped(position)
    }

    override fun showNewTimeEntryFabButton() {
        view?.findViewById<FloatingActionButton>(R.id.addTimeEntryFab)
            ?.show()
    }

    override fun showPresenterContainer(presenterContainer: PresenterContainer) {
        adapter.showContainer(presenterContainer)
    }

    /**
     * Uses the inherited showToast helper with the deletion string resource.
     */
    override fun showTimeEntryDeleteSuccessToast() {
        showToast(getString(R.string.time_entry_deleted_toast))
    }

    companion object FragmentFactory {
        /**
         * The presenter is stored under the same key that onCreate reads and then removes; the two
         * strings must match.
         */
        fun newInstance(presenter: TimesheetDayDetailPresenter): TimesheetDayDetailFragment {
            val fragment = TimesheetDayDetailFragment()
            val arguments = Bundle()
            arguments.putParcelable("timesheet_detail_log_presenter", presenter)
            fragment.arguments = arguments
            return fragment
        }
    }
}
