/*
 * Shows one person's week and the chosen day below it. newInstance parcels a TimesheetPresenter
 * into the arguments, and onCreate takes it out. onCreateView binds this fragment as the
 * presenter's UI, and onViewCreated wires the day grid and buttons before starting the load. The
 * presenter then answers through the TimesheetUI methods: toolbar texts, totals, arrow states and
 * the day cells, which arrive as a PresenterContainer for the adapter, plus the embedded day
 * detail. Between onStart and onStop the fragment also listens on the event bus and refetches the
 * report when a time entry changes.
 */
package timesheet

import actionlog.CellOrLoadingAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.timesheetdaydetail.TimesheetDayDetailFragment
import io.jibble.core.jibbleframework.domain.EventBusEventType
import io.jibble.core.jibbleframework.generic.GenericFragment
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.helpers.SnackBarHelper
import io.jibble.core.jibbleframework.interfaces.TimesheetUI
import io.jibble.core.jibbleframework.presenters.TimesheetDayDetailPresenter
import io.jibble.core.jibbleframework.presenters.TimesheetPresenter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A person's weekly timesheet: week paging, one cell per day, the week's total, and the selected
 * day's entries in an embedded TimesheetDayDetailFragment.
 */
class TimesheetFragment : GenericFragment(), TimesheetUI {

    /**
     * Created with the fragment; showPresenterContainer and hideLoadingView both replace its whole
     * container, so the grid shows whatever the presenter sent last.
     */
    private val adapter = TimesheetCellAdapter()
    /**
     * Stays null when the fragment is built without arguments; every use goes through ?. so the
     * fragment then does nothing.
     */
    private var presenter: TimesheetPresenter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Hands GenericFragment the application context rather than the activity.
        setContext(App.getContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter comes in through the arguments once and is then removed, as in the other
        // list fragments.
        if (arguments != null && requireArguments().get(ARGUMENT_KEY) != null) {
            presenter = requireArguments().getParcelable(ARGUMENT_KEY)
            requireArguments().remove(ARGUMENT_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_timesheet, container, false)
        // The UI reference is set before loadData runs in onViewCreated; while onCreateView is
        // still running, view is null, so any callback made during setUI is dropped by the view?.
        // lookups.
        setPresenter(presenter)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupClickListeners()
        // Loads only once the views exist, because the presenter answers straight into them.
        presenter?.loadData()
    }

    override fun onStart() {
        // Subscribed only while started: events posted before onStart or after onStop never reach
        // onTimeEntryChanged.
        presenter?.registerEventBus(this)
        super.onStart()
    }

    override fun onStop() {
        presenter?.unRegisterEventBus(this)
        super.onStop()
    }

    /**
     * An added, deleted or edited entry changes the week's totals, so the report is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeEntryChanged(eventType: EventBusEventType) {
        // Any other event type is ignored here.
        if (eventType == EventBusEventType.TIME_ENTRY_DELETED ||
            eventType == EventBusEventType.TIME_ENTRY_UPDATED ||
            eventType == EventBusEventType.NEW_TIME_ENTRY_ADDED
        ) {
            presenter?.fetchPersonReport()
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.timesheetDaysRecyclerView)
        // Seven columns, one per day; the loading row takes the whole width.
        val layoutManager = GridLayoutManager(context, DAYS_IN_WEEK)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // getItemViewType is asked per position. For example, with seven day cells, each
                // takes 1 of 7 spans and the week fills one row.
                return if (adapter.getItemViewType(position) == CellOrLoadingAdapter.CELL) 1 else DAYS_IN_WEEK
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    private fun setupClickListeners() {
        // The presenter is read when the button is tapped, not when the listener is set, so a
        // later setPresenter takes effect.
        requireView().findViewById<View>(R.id.previousWeekButton).setOnClickListener { presenter?.goPreviousWeek() }
        requireView().findViewById<View>(R.id.nextWeekButton).setOnClickListener { presenter?.goNextWeek() }
        requireView().findViewById<View>(R.id.todayButton).setOnClickListener { presenter?.calendarTodayClicked() }
        toolbar()?.setNavigationOnClickListener { presenter?.onNavigationBackButtonClicked() }
    }

    /**
     * Looked up on each call and null once the view is gone, so presenter callbacks after
     * onDestroyView change nothing.
     */
    private fun toolbar(): Toolbar? = view?.findViewById(R.id.timesheetToolbar)

    /**
     * A disabled arrow is faded to alpha 0.3 and stops receiving clicks, so goPreviousWeek or
     * goNextWeek cannot run past the range the presenter allows.
     */
    private fun setArrowEnabled(id: Int, enabled: Boolean) {
        view?.findViewById<View>(id)?.apply {
            isEnabled = enabled
            alpha = if (enabled) 1f else DISABLED_ALPHA
        }
    }

    override fun setPresenter(timesheetPresenter: TimesheetPresenter?) {
        this.presenter = timesheetPresenter
        // From here on, the presenter's callbacks land in the TimesheetUI methods below.
        timesheetPresenter?.setUI(this)
    }

    override fun showCompanyName(timesheetData: String) {
        toolbar()?.subtitle = timesheetData
    }

    override fun showUserNameOnToolbar(userName: String) {
        toolbar()?.title = userName
    }

    override fun showTotalTime() {
        view?.findViewById<View>(R.id.totalTimeLayout)?.visibility = View.VISIBLE
    }

    override fun hideTotalTime() {
        view?.findViewById<View>(R.id.totalTimeLayout)?.visibility = View.GONE
    }

    override fun showTotalWorkHours(totalWorkHours: String) {
        view?.findViewById<TextView>(R.id.totalWorkHoursText)?.text = totalWorkHours
    }

    override fun showTimesheetList() {
        view?.findViewById<View>(R.id.timesheetDayDetailContainer)?.visibility = View.VISIBLE
    }

    override fun hideTimesheetList() {
        view?.findViewById<View>(R.id.timesheetDayDetailContainer)?.visibility = View.GONE
    }

    override fun hideNavigationBackIcon() {
        toolbar()?.navigationIcon = null
    }

    override fun showPresenterContainer(container: PresenterContainer) {
        // Swaps the adapter's entire container, which carries either the day cells or the loading
        // row.
        adapter.setPresenterContainer(container)
    }

    override fun showPreviousWeekLeftArrowEnabled() {
        setArrowEnabled(R.id.previousWeekButton, true)
    }

    override fun showPreviousWeekLeftArrowDisabled() {
        setArrowEnabled(R.id.previousWeekButton, false)
    }

    override fun showNextWeekRightArrowEnabled() {
        setArrowEnabled(R.id.nextWeekButton, true)
    }

    override fun showNextWeekRightArrowDisabled() {
        setArrowEnabled(R.id.nextWeekButton, false)
    }

    override fun showTimesheetDatePickerText(text: String) {
        view?.findViewById<TextView>(R.id.datePickerText)?.text = text
    }

    override fun hideLoadingView() {
        // An empty container removes the loading row.
        adapter.setPresenterContainer(PresenterContainer())
    }

    override fun showFetchError() {
        // A snackbar needs a view to attach to; without one the error is not shown.
        val view = view ?: return
        SnackBarHelper.createCustomizedLongSnackBar(
            view,
            getString(R.string.snackbar_error_fetching_timesheets),
            Color.RED,
            Color.WHITE
        ).show()
    }

    /**
     * The day detail sits below the week inside this fragment, so tapping a day cell (which posts
     * RELOAD_TIMESHEET_DAY) reloads it in place.
     */
    override fun showTimesheetDetail(presenterContainer: TimesheetDayDetailPresenter) {
        // The report answers asynchronously, possibly after the fragment has left its activity or
        // its state was saved; the detail is rebuilt on every fetch, so losing it there is fine.
        if (!isAdded) {
            return
        }
        // replace removes whatever detail fragment was in the container, so repeated fetches leave
        // a single detail fragment.
        childFragmentManager.beginTransaction().replace(
            R.id.timesheetDayDetailContainer,
            TimesheetDayDetailFragment.newInstance(presenterContainer)
        ).commitAllowingStateLoss()
    }

    companion object Factory {
        private const val ARGUMENT_KEY = "timesheet_presenter"
        private const val DAYS_IN_WEEK = 7
        private const val DISABLED_ALPHA = 0.3f

        @JvmStatic
        fun newInstance(timesheetPresenter: TimesheetPresenter): TimesheetFragment {
            val fragment = TimesheetFragment()
            val args = Bundle()
            // The presenter crosses the arguments bundle as a Parcelable; onCreate reads it back
            // under this key.
            args.putParcelable(ARGUMENT_KEY, timesheetPresenter)
            fragment.arguments = args
            return fragment
        }
    }
}
