/*
 * Shows a searchable, filterable list of people and turns user actions into calls on a
 * PeopleListPresenter, which drives the screen back through the PeopleListUI methods. The
 * presenter arrives as a Parcelable under ARG_PRESENTER and is restored in onCreate. Once views
 * are bound, onActivityCreated wires the tabs, the search field and the list before asking the
 * presenter to load data and subscribe to notifications; onDestroy unsubscribes. Rows come from
 * one PeopleAdapter created in the constructor, which receives its content through
 * showPeoplePresenterContainer. Follow-up screens are placed in the activity's R.id.frame_layout.
 */
package io.jibble.androidclient.cases.peoplelist;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.material.tabs.TabLayout;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.adminpassword.AdminPasswordFragment;
import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.domain.UploadLogEntry;
import io.jibble.core.jibbleframework.generic.GenericFragment;
import io.jibble.core.jibbleframework.generic.PresenterContainer;
import io.jibble.core.jibbleframework.helpers.PeopleListFilter;
import io.jibble.core.jibbleframework.interfaces.PeopleListUI;
import io.jibble.core.jibbleframework.presenters.AdminPasswordPresenter;
import io.jibble.core.jibbleframework.presenters.PeopleListPresenter;

import java.util.ArrayList;

import app.zenderia.ZendeRiaFragment;
import app.confirmtimeentry.ConfirmTimeEntryFragment;

import peoplelistui.PeopleAdapter;
import peoplelistui.TabSelectionListener;

public class PeopleListFragment extends GenericFragment implements PeopleListUI {

    /**
     * The same key is used by newInstance to store the presenter and by onCreate to read it.
     */
    private static String presenterArgKey = "ARG_PRESENTER";

    /**
     * Built in the constructor, so it exists before any view does; showPeoplePresenterContainer
     * supplies its content later.
     */
    private PeopleAdapter adapter;

    private PeopleListPresenter presenter;

    @BindView(R.id.searchBarLayout)
    ConstraintLayout searchBarLayout;

    @BindView(R.id.peopleListRecyclerView)
    RecyclerView peopleListRecyclerView;

    @BindView(R.id.fastScroll)
    FastScroller fastScroller;

    @BindView(R.id.peopleFilterTabLayout)
    TabLayout peopleFilterTabLayout;

    @BindView(R.id.searchTermEditText)
    EditText searchTermEditText;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tvNoResultsFound)
    TextView tvNoResultsFound;

    public PeopleListFragment() {
        adapter = new PeopleAdapter();
    }

    /**
     * Maps the selected tab to a filter by comparing identity with getTabAt: position 0 gives ALL,
     * position 1 gives IN, and any other tab gives OUT.
     */
    private void onFilterTabSelected(TabLayout.Tab tab) {
        if (tab == peopleFilterTabLayout.getTabAt(0)) {
            presenter.setFilter(PeopleListFilter.ALL);
        } else if (tab == peopleFilterTabLayout.getTabAt(1)) {
            presenter.setFilter(PeopleListFilter.IN);
        } else {
            presenter.setFilter(PeopleListFilter.OUT);
        }
    }

    public static PeopleListFragment newInstance(PeopleListPresenter presenter) {
        PeopleListFragment fragment = new PeopleListFragment();
        Bundle args = new Bundle();
        args.putParcelable(presenterArgKey, presenter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers this fragment with the presenter, passing it for both setUI parameters.
     */
    private void setPresenter(PeopleListPresenter presenter) {
        this.presenter = presenter;
        presenter.setUI(this, this);
    }

    @Override
    public void displayAllCountBadge(int count) {
        // The null check covers a layout with no tab at that index. For example, count 12 sets the
        // first tab's label to "All (12)".
        if (peopleFilterTabLayout.getTabAt(0) != null)
            peopleFilterTabLayout.getTabAt(0).setText("All (" + count + ")");
    }

    @Override
    public void displayInCountBadge(int count) {
        // Second tab, index 1; for example, count 3 gives "In (3)".
        if (peopleFilterTabLayout.getTabAt(1) != null)
            peopleFilterTabLayout.getTabAt(1).setText("In (" + count + ")");
    }

    @Override
    public void displayOutCountBadge(int count) {
        // Third tab, index 2; for example, count 0 gives "Out (0)".
        if (peopleFilterTabLayout.getTabAt(2) != null)
            peopleFilterTabLayout.getTabAt(2).setText("Out (" + count + ")");
    }

    /**
     * Left empty because this screen shows no show-more or load-more text, so these interface
     * calls do nothing.
     */
    @Override
    public void displayShowLessText() {
        // nothing to implement
    }

    @Override
    public void displayShowMoreText() {
        // nothing to implement
    }

    @Override
    public void hideLoadMoreText() {
        // nothing to implement
    }

    @Override
    public void hideNoResultsFound() {
        tvNoResultsFound.setVisibility(View.GONE);
    }

    @Override
    public void hideRecyclerView() {
        peopleListRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideSearchBar() {
        searchBarLayout.setVisibility(View.GONE);
    }

    private void initFilterTabs() {
        peopleFilterTabLayout.addOnTabSelectedListener(new TabSelectionListener(this));
    }

    /**
     * Listeners and the adapter are attached before loadData, so data the presenter pushes back
     * reaches a wired list. The notification subscription and presenter.onCreate follow the first
     * load request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContext(App.getContext());
        initFilterTabs();
        setupSearchField();
        setupRecyclerView();
        presenter.loadData();
        presenter.subscribeNotifications();
        presenter.onCreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            setPresenter((PeopleListPresenter) getArguments().getParcelable(presenterArgKey));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_people_list, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    /**
     * Mirrors onActivityCreated by unsubscribing from the notifications subscribed there and
     * telling the presenter the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unsubscribeNotifications();
        presenter.onDestroy();
    }

    @Override
    public void onPersonClicked(Person person) {
        // A direct tap on a person uses team index 0, while the team dialog passes the index the
        // user picks.
        presenter.onTeamSelectedForPerson(0, person);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when a permission request is cancelled, and then nothing
        // happens. Otherwise only the first result decides between cameraPermissionDenied and
        // cameraPermissionEnabled, and requestCode is not examined.
        if (grantResults.length < 1) {
            return;
        }

        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            presenter.cameraPermissionDenied();
        } else {
            presenter.cameraPermissionEnabled();
        }
    }

    /**
     * Returns early when the fragment is detached and getActivity is null. Otherwise it pops the
     * top back-stack entry, if any, then adds the given fragment to R.id.frame_layout without
     * putting it on the back stack.
     */
    private void replaceFragment(Fragment fragment) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
            try {
                // popBackStackImmediate throws IllegalStateException once the activity has saved
                // its state. The exception is dropped so the add below still runs.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            } catch (IllegalStateException e) {
            }
        }

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // add, not replace, so the list stays underneath the new fragment.
        transaction.add(R.id.frame_layout, fragment);
        transaction.commit();

    }

    private void setupRecyclerView() {
        // Fixed size tells RecyclerView that item changes do not alter its own dimensions. The
        // fast scroller is linked to this list only after the adapter is set.
        peopleListRecyclerView.setHasFixedSize(true);

        peopleListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        peopleListRecyclerView.setAdapter(adapter);
        peopleListRecyclerView.forceLayout();

        fastScroller.setRecyclerView(peopleListRecyclerView);
    }

    /**
     * The admin password screen goes through replaceFragment, so it is added over the list rather
     * than pushed onto the back stack.
     */
    @Override
    public void showAdminPasswordDialog(AdminPasswordPresenter adminPasswordPresenter) {
        AdminPasswordFragment adminPasswordFragment = AdminPasswordFragment.newInstance(adminPasswordPresenter);
        replaceFragment(adminPasswordFragment);
    }

    @Override
    public void showZendeRiaScreen(Person person, Company company, ArrayList<PowerUp> powerUps, boolean createdFromTimeEntry) {
        // A new, empty TimeEntry is passed along with the person, company and flag received from
        // the presenter.
        TimeEntry timeEntry = new TimeEntry();
        Fragment frag = ZendeRiaFragment.Companion.newInstance(timeEntry, person, company, createdFromTimeEntry);
        // replace plus addToBackStack, named by the fragment's toString, so Back returns to this
        // list.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, frag);
        transaction.addToBackStack(frag.toString());
        transaction.commit();
    }

    @Override
    public void showCompanyName(String companyName) {
        // The title is a fixed literal; only the subtitle changes with companyName.
        toolbar.setTitle("Select Someone");
        toolbar.setSubtitle(companyName);
    }

    @Override
    public void showConfirmTimeEntry(TimeEntry timeEntry, Person person, Company company, ArrayList<PowerUp> powerUps, boolean createdFromTimeEntry) {
        // Same transaction as showZendeRiaScreen, but it is skipped entirely when
        // getFragmentManager returns null.
        Fragment confirmFragment = ConfirmTimeEntryFragment.Companion.newInstance(timeEntry, person, company, createdFromTimeEntry);
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_layout, confirmFragment);
            transaction.addToBackStack(confirmFragment.toString());
            transaction.commit();
        }
    }

    @Override
    public void showLoadMoreText() {
        // nothing to implement
    }

    @Override
    public void showNoResultsFound() {
        tvNoResultsFound.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOfflineButton() {
        // Delegates to the inherited overload, giving it this screen's toolbar.
        showOfflineButton(toolbar);
    }

    @Override
    public void showPeoplePresenterContainer(PresenterContainer presenterContainer) {
        // Setting the same adapter again after swapping its container makes the RecyclerView
        // redraw its rows from the new content.
        adapter.setPresenterContainer(presenterContainer);
        peopleListRecyclerView.setAdapter(adapter);
    }

    @Override
    public void showRecyclerView() {
        peopleListRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSearchBar() {
        searchBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSelfieForcedButCameraDisabledWarning() {
        Toast.makeText(getActivity(), R.string.selfie_forced_but_camera_disabled_warning_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Each item's position arrives as which. For example, tapping the third team name sends team
     * index 2 to the presenter with the captured person. Nothing is shown when the fragment has no
     * activity.
     */
    @Override
    public void showTeamSelectionDialog(CharSequence[] teamNames, final Person person) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.show_team_selection_dialog_title)
                    .setItems(teamNames, (dialog, which) -> onTeamSelected(person, dialog, which));
            builder.create().show();
        }
    }

    @Override
    public void showUserHasNoPreviousEntryWarning() {
    }

    /**
     * Public static entry to the private tab handler for code outside this class that holds a
     * fragment reference.
     */
    public static void dispatchTabSelected(PeopleListFragment fragment, TabLayout.Tab tab) {
        fragment.onFilterTabSelected(tab);
    }

    private void onTeamSelected(final Person person, DialogInterface dialog, int which) {
        presenter.onTeamSelectedForPerson(which, person);
    }

    private void setupSearchField() {
        // Only afterTextChanged acts. Each edit sends the whole current text to
        // presenter.setSearchTerm, including an empty string after the field is cleared.
        searchTermEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.setSearchTerm(searchTermEditText.getText().toString());
            }
        });
    }

    /**
     * Left empty: this screen ignores this callback.
     */
    @Override
    public void whoIsInOutPersonClicked(TimeEntry te, UploadLogEntry ul, ArrayList<PowerUp> pu) {

    }
}
