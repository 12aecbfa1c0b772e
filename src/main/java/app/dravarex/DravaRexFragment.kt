/*
 * Screen that lists team members, with a search field, an add button and swipe-to-remove, all
 * driven by a DravaRexPresenter through the DravaRexUI callbacks. The presenter arrives as a
 * Parcelable in the arguments built by newInstance and is read back in onCreate. It gets this
 * fragment as its UI in onCreateView and is asked to load once onViewCreated has set up the list,
 * search field and buttons. The presenter then pushes rows, titles and visibility changes back
 * through the show and hide methods, and rows reach the adapter as a PresenterContainer. A left
 * swipe on a row reaches onSwiped through TeamMemberSwipeCallback, which asks for confirmation
 * before the presenter deletes the member.
 */
package app.dravarex

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.jibble.androidclient.App
import io.jibble.androidclient.R
import io.jibble.androidclient.cases.createnewmember.NewMemberDetailsActivity
import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.generic.GenericFragment
import io.jibble.core.jibbleframework.generic.PresenterContainer
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper
import io.jibble.core.jibbleframework.helpers.SnackBarHelper
import io.jibble.core.jibbleframework.interfaces.RecyclerItemTouchHelperListener
import io.jibble.core.jibbleframework.interfaces.DravaRexUI
import io.jibble.core.jibbleframework.presenters.DravaRexPresenter
import io.jibble.core.jibbleframework.presenters.TimesheetPresenter
import timesheet.TimesheetFragment

class DravaRexFragment : GenericFragment(), DravaRexUI, RecyclerItemTouchHelperListener {

    private val adapter = DravaRexAdapter()
    /**
     * Null until onCreate finds one in the arguments, and every use goes through ?. so that
     * without a presenter those calls do nothing.
     */
    private var presenter: DravaRexPresenter? = null
    /**
     * Each of these getters looks the view up again on every access: the requireView ones throw
     * when there is no view, and the others give null.
     */
    private val fabAddTm get() = requireView().findViewById<FloatingActionButton>(R.id.fabAddTm)
    private val toolbar get() = view?.findViewById<Toolbar>(R.id.toolbar)
    private val teamRecyclerView get() = view?.findViewById<RecyclerView>(R.id.teamRecyclerView)
    private val editText get() = requireView().findViewById<EditText>(R.id.editText)
    private val textView2 get() = view?.findViewById<TextView>(R.id.textView2)
    private val ll_team_tf get() = view?.findViewById<View>(R.id.ll_team_tf)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setContext(App.context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removing the key after reading it means a later onCreate with these same arguments finds
        // no presenter there.
        if ((arguments != null) && (requireArguments().get(ARGUMENT_KEY) != null)) {
            val presenterr = requireArguments().get(ARGUMENT_KEY)
            this.presenter = presenterr as DravaRexPresenter
            requireArguments().remove(ARGUMENT_KEY)
        }
        presenter?.onCreate()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_team_timesheets, container, false)
        // The UI is attached here, before onViewCreated calls loadData, so the presenter has
        // somewhere to report from its first load.
        setPresenter(presenter)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
    }

    /**
     * position is the adapter position captured at swipe time and used later, when Yes is pressed.
     * Choosing No redraws the list, which puts back the swiped row that ItemTouchHelper left moved
     * aside.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        AlertDialogHelper.showAlertWithTwoButtons(
            activity, "Remove Member",
            getString(R.string.are_you_sure_delete_member),
            getString(R.string.dialog_yes_text),
            getString(R.string.dialog_no_text),
            { confirmDeleteMember(position) }
        ) { notifyAdapterChanged() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter and swipe helper are attached before loadData, so rows the presenter shows
        // from that load have a list to go into.
        setupRecyclerView()
        setupSearchBar()
        setupClickListeners()
        presenter?.loadData()
    }

    private fun setupClickListeners() {
        fabAddTm.setOnClickListener { onAddMemberClicked(it) }
        toolbar?.setNavigationOnClickListener { onBackClicked(it) }
    }

    private fun setupRecyclerView() {
        teamRecyclerView?.setHasFixedSize(true)
        teamRecyclerView?.layoutManager = LinearLayoutManager(context)
        teamRecyclerView?.adapter = adapter
        attachItemTouchHelper()
    }

    private fun attachItemTouchHelper() {
        // Drag directions of 0 turn dragging off, so this callback only handles left swipes.
        val itemTouchHelperCallback = TeamMemberSwipeCallback(
            0,
            ItemTouchHelper.LEFT,
            this
        )
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(teamRecyclerView)
    }

    override fun openCreateNewMemberScreen() {
        startActivity(Intent(activity, NewMemberDetailsActivity::class.java))
    }

    override fun setPresenter(dravaRexPresenter: DravaRexPresenter?) {
        this.presenter = dravaRexPresenter
        dravaRexPresenter?.setUI(this)
    }

    override fun showCompanyName(companyName: String) {
        toolbar?.subtitle = companyName
    }

    override fun showFetchError() {
        SnackBarHelper.createCustomizedLongSnackBar(
            this.view,
            resources.getString(R.string.snackbar_error_fetching_timesheets),
            ContextCompat.getColor(requireContext(), R.color.error_red_color),
            ContextCompat.getColor(requireContext(), R.color.color_white)
        ).show()
    }

    override fun showMemberDetailScreen(person: Person) {
        val intent = Intent(activity, NewMemberDetailsActivity::class.java)
        val bundle = Bundle()
        // Opens the same activity as openCreateNewMemberScreen; the person under the "person"
        // extra is what sets the two intents apart.
        bundle.putParcelable("person", person)
        intent.putExtras(bundle)

        startActivity(intent)
    }

    override fun showTitle(title: String) {
        toolbar?.title = title
    }

    override fun showWeeklyTimesheetsScreen(timesheetPresenter: TimesheetPresenter) {
        val timesheetsFragment = TimesheetFragment.newInstance(timesheetPresenter)
        // Replaces the content of frame_layout and adds the step to the back stack, so Back
        // returns to this list; the two zeros leave the pop transition without custom animations.
        activity?.run {
            supportFragmentManager.beginTransaction().setCustomAnimations(
                R.animator.slide_in_left,
                R.animator.slide_out_right, 0, 0
            ).replace(
                R.id.frame_layout,
                timesheetsFragment
            ).addToBackStack(timesheetsFragment.toString()).commit()
        }
    }

    private fun confirmDeleteMember(position: Int) {
        presenter?.deleteMember(position)
    }

    private fun notifyAdapterChanged() {
        adapter.notifyDataSetChanged()
    }

    private fun onAddMemberClicked(view: View) {
        presenter?.onAddNewMemberButtonClicked()
    }

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun setupSearchBar() {
        // Every edit, including clearing the field, sends the whole current text to the presenter.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                presenter?.setSearchTerm(editText.text.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    override fun hideAddMemberButton() {
        // hide and show on a FloatingActionButton animate it rather than setting its visibility
        // directly.
        fabAddTm.hide()
    }

    override fun hideLoadingView() {
        // Swapping in an empty container leaves the list with zero rows, which removes the loading
        // row along with any others.
        adapter.setPresenterContainer(PresenterContainer())
    }

    override fun hideNoResultsFound() {
        textView2?.visibility = GONE
    }

    override fun hideRecyclerView() {
        teamRecyclerView?.visibility = GONE
    }

    override fun hideSearchBar() {
        ll_team_tf?.visibility = GONE
    }

    override fun hideToolbarBackNavigationIcon() {
        toolbar?.navigationIcon = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showAddMemberButton() {
        fabAddTm.show()
    }

    override fun showCurrentUserOrOwnerCannotBeDeletedWarning() {
        showToast("Owners cannot be removed")
    }

    override fun showMemberRemovedSuccessfully() {
        showToast(getString(R.string.team_member_removed_success))
    }

    override fun showNoResultsFound() {
        textView2?.visibility = VISIBLE
    }

    /**
     * Hands the container to the adapter, which replaces its rows and redraws them all.
     */
    override fun showPresenterContainer(presenterContainer: PresenterContainer) =
        adapter.setPresenterContainer(presenterContainer)

    override fun showRecyclerView() {
        teamRecyclerView?.visibility = VISIBLE
    }

    override fun showSearchBar() {
        ll_team_tf?.visibility = VISIBLE
    }

    companion object Factory {
        /**
         * Shared by newInstance, which stores the presenter under it, and onCreate, which reads
         * and removes it.
         */
        private const val ARGUMENT_KEY = "team_timesheets_presenter"

        fun newInstance(dravaRexPresenter: DravaRexPresenter): DravaRexFragment {
            val fragment = DravaRexFragment()

            val args = Bundle()
            args.putParcelable(ARGUMENT_KEY, dravaRexPresenter)

            fragment.arguments = args
            return fragment
        }
    }
}
