/*
 * Hosts the team action log screen, which a TeamActionLogPresenter drives through the
 * TeamActionLogUI callbacks implemented here. In onCreate the presenter reads the Person argument,
 * gets this fragment as its UI and starts. Once the activity exists, the fragment wires up the
 * filter tabs and the list, sends the screen height for page sizing and subscribes to
 * notifications. Each resume reloads the data, and onDestroy unsubscribes. The presenter hands
 * over a PresenterContainer that the shared ActionLogAdapter renders. The Everyone and Me tabs map
 * to TimeEntryLogFilter values, and the presenter also sets filter-bar visibility, empty-state
 * views and scroll position.
 */
package actionlog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.viewtimeentry.ViewTimeEntryActivity
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.PowerUp
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.domain.TimeEntryLogFilter
import io.jibble.core.jibbleframework.domain.UploadLogEntry
import io.jibble.core.jibbleframework.generic.GenericFragment
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.generic.TabSelectedHelper
import io.jibble.core.jibbleframework.generic.TabSelectedListener
import io.jibble.core.jibbleframework.interfaces.TeamActionLogUI
import io.jibble.core.jibbleframework.presenters.TeamActionLogPresenter
import io.jibble.core.jibbleframework.presenters.TimesheetDayDetailPresenter

class ActionLogFragment : GenericFragment(), TeamActionLogUI {

    /**
     * Kept as a Lazy so the presenter is built on first access, which happens in onCreate, using
     * the app context and the socket state at that moment.
     */
    private val presenterDelegate = lazy {
        TeamActionLogPresenter(App.getContext(), App.isSocketConnected())
    }
    private val presenter: TeamActionLogPresenter by presenterDelegate
    private val adapter: ActionLogAdapter = ActionLogAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // The Person comes from the bundle that newInstance builds under PERSON_EXTRA.
            presenter.readArguments(arguments?.getParcelable(PERSON_EXTRA))
        }

        // The UI is attached before onCreate so that callbacks the presenter makes while starting
        // reach this fragment.
        presenter.setUI(this)
        presenter.onCreate()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_team_action_log, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setContext(App.getContext())
        // These run after the view exists because each one looks up views through `view`. Page
        // size is set before notifications are subscribed.
        setupTabs()
        setupRecyclerView()
        updatePageSize()
        presenter.subscribeNotifications()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribeNotifications()
        presenter.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Data is reloaded on every resume, not only the first.
        presenter.loadData()
    }

    //Filter Setup

    private fun setupRecyclerView() {
        val mRecyclerView = view?.findViewById<RecyclerView>(R.id.actionLogRecyclerView)
        if (mRecyclerView != null) {
            // This tells RecyclerView that adapter changes will not change its own size.
            mRecyclerView.setHasFixedSize(true)
            val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
            mRecyclerView.layoutManager = layoutManager
            mRecyclerView.adapter = adapter
            mRecyclerView.forceLayout()

            //add sticky header
            mRecyclerView.addItemDecoration(StickyHeaderDecoration(adapter))
        }
    }

    override fun enableEveryone() {
        val tabLayout = view?.findViewById<TabLayout>(R.id.filterTabLayout)
        if (tabLayout != null) {
            // Child 0 of a TabLayout is the strip that holds the tab views. Its child 0 is the
            // Everyone tab, the same one getTabAt(0) maps to EVERYONE.
            val tabStrip: View? = tabLayout.getChildAt(0)
            if (tabStrip != null) {
                val linearLayout = tabStrip as LinearLayout
                val firstTabView = linearLayout.getChildAt(0)
                firstTabView.visibility = View.VISIBLE
                tabLayout.setBackgroundResource(R.drawable.action_log_tab_layout_background)
            }
        }
    }

    override fun disableEveryone() {
        val tabLayout = view?.findViewById<TabLayout>(R.id.filterTabLayout)
        if (tabLayout != null) {
            val tabStrip: View? = tabLayout.getChildAt(0)
            if (tabStrip != null) {
                val linearLayout = tabStrip as LinearLayout
                val firstTabView = linearLayout.getChildAt(0)
                // Posted: selecting a tab, which follows, makes every tab view visible again.
                firstTabView.post { firstTabView.visibility = View.GONE }
                // The whole layout gets the selected-tab background once only one tab remains.
                tabLayout.setBackgroundResource(R.drawable.action_log_tab_background_selected)
            }
        }
    }

    override fun selectMeFilter() {
        val tabLayout = view?.findViewById<TabLayout>(R.id.filterTabLayout)
        val meTab = tabLayout?.getTabAt(1)
        if (meTab != null) {
            // select() on an unselected tab fires onTabSelected in setupTabs, which applies ME.
            // When the tab is already selected, the filter is applied here directly instead.
            if (!meTab.isSelected) {
                meTab.select()
            } else {
                presenter.applyFilter(TimeEntryLogFilter.ME)
            }
        }
    }

    override fun selectEveryoneFilter() {
        val tabLayout = view?.findViewById<TabLayout>(R.id.filterTabLayout)
        val everyoneTab = tabLayout?.getTabAt(0)
        if (everyoneTab != null) {
            // Same pattern as selectMeFilter, for tab 0 and the EVERYONE filter.
            if (!everyoneTab.isSelected) {
                everyoneTab.select()
            } else {
                presenter.applyFilter(TimeEntryLogFilter.EVERYONE)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun setupTabs() {
        val filterTabLayout = view?.findViewById<TabLayout>(R.id.filterTabLayout)

        if (filterTabLayout != null) {
            filterTabLayout.addOnTabSelectedListener(object : TabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val tabLayout = view?.findViewById<TabLayout>(R.id.filterTabLayout)
                    // Tabs are compared by identity, so tab 0 means Everyone and any other tab
                    // means Me.
                    if (tab === tabLayout?.getTabAt(0)) {
                        presenter.applyFilter(TimeEntryLogFilter.EVERYONE)
                    } else {
                        presenter.applyFilter(TimeEntryLogFilter.ME)
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // Reselect and unselect events are handed to TabSelectedHelper rather than
                    // handled here.
                    TabSelectedHelper.notifyTabSelected(this, tab)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    TabSelectedHelper.notifyTabUnselected(this, tab)
                }
            })
        }
    }

    override fun hideFilterBar() {
        val clFilter = view?.findViewById<ConstraintLayout>(R.id.filterBar)
        if (clFilter != null) {
            clFilter.visibility = View.GONE
        }
    }

    override fun showFilterBar() {
        val clFilter = view?.findViewById<ConstraintLayout>(R.id.filterBar)
        if (clFilter != null) {
            clFilter.visibility = View.VISIBLE
        }
    }

    override fun showCompanyName(name: String) {
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            // The title is a fixed string, and the given company name becomes the subtitle.
            toolbar.title = "Action Log"
            toolbar.subtitle = name
        }
    }

    override fun showNoTimeEntriesEmptyState() {
        val tvEmptyState = view?.findViewById<TextView>(R.id.noTimeEntriesText)
        if (tvEmptyState != null) {
            tvEmptyState.visibility = View.VISIBLE
        }
        val ivEmptyState = view?.findViewById<ImageView>(R.id.noTimeEntriesImage)
        if (ivEmptyState != null) {
            ivEmptyState.visibility = View.VISIBLE
        }
    }

    override fun hideNoTimeEntriesEmptyState() {
        val tvEmptyState = view?.findViewById<TextView>(R.id.noTimeEntriesText)
        if (tvEmptyState != null) {
            tvEmptyState.visibility = View.GONE
        }
        val ivEmptyState = view?.findViewById<ImageView>(R.id.noTimeEntriesImage)
        if (ivEmptyState != null) {
            ivEmptyState.visibility = View.GONE
        }
    }

    override fun showInGoogleMaps(googleMapsUri: Uri) {}

    override fun swipeLeft() {}

    override fun swipeRight() {}

    override fun stopRecyclerviewScrolling() {}

    override fun showOfflineButton() {
        showOfflineButton(view?.findViewById<Toolbar>(R.id.toolbar))
    }

    override fun showPresenterContainer(container: PresenterContainer) {
        adapter.setPresenterContainer(container)
    }

    override fun showTimeEntryDetail(
        selectedTimeEntry: TimeEntry, uploadedTimeEntry: UploadLogEntry?,
        powerups: ArrayList<PowerUp>
    ) {
        val logEntry = Intent(activity, ViewTimeEntryActivity::class.java)
        val extras = Bundle()
        // The detail screen receives the entry under "time_entry" and the upload record under
        // "log_entry". The upload record may be null and is stored as null.
        extras.putParcelable("time_entry", selectedTimeEntry)
        extras.putParcelable("log_entry", uploadedTimeEntry)
        logEntry.putExtras(extras)
        startActivity(logEntry)
    }

    override fun showFirstTimeEntry() {
        val mRecyclerView = view?.findViewById<RecyclerView>(R.id.actionLogRecyclerView)
        mRecyclerView?.scrollToPosition(0)
    }

    override fun showTimEntryAtIndex(index: Int) {
        val mRecyclerView = view?.findViewById<RecyclerView>(R.id.actionLogRecyclerView)
        // The list scrolls to the index first, then the adapter is told a row was inserted there.
        mRecyclerView?.scrollToPosition(index)
        adapter.notifyItemInserted(index)
    }

    override fun notifyAdapter() {
        adapter.notifyDataSetChanged()
    }

    override fun showTimesheetDetail(timesheetDayDetailPresenter: TimesheetDayDetailPresenter) {
        //We never use this here
    }

    private fun updatePageSize() {
        val displayMetrics = DisplayMetrics()
        // If there is no activity, the metrics keep their default zero height, so 0 is passed as
        // the page-size height.
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        presenter.calculatePageSize(height)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Puts the person into the arguments bundle, where onCreate reads it back.
         */
        fun newInstance(person: Person): ActionLogFragment {
            val instance = ActionLogFragment()
            val extras = Bundle()
            extras.putParcelable(PERSON_EXTRA, person)
            instance.arguments = extras
            return instance
        }

        private const val PERSON_EXTRA = "person"

    }
}
