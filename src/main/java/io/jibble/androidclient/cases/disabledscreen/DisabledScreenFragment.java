/*
 * Fills a placeholder page in place of a tab. newInstance puts the presenter into the arguments.
 * onCreate gives the base fragment the application context, reads the presenter back and attaches
 * this fragment as its UI. onCreateView finds the toolbar and the two texts, and onViewCreated
 * asks the presenter to load. The presenter then calls the show methods to choose the toolbar
 * title, a header, an optional info text and the offline button. Only the two info methods change
 * the info text's visibility.
 */
package io.jibble.androidclient.cases.disabledscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.core.jibbleframework.generic.GenericFragment;
import io.jibble.core.jibbleframework.interfaces.DisabledScreenUI;
import io.jibble.core.jibbleframework.presenters.DisabledScreenPresenter;

/**
 * Page shown in place of a tab that is disabled (offline, restricted in/out) or whose team
 * subscription has expired; the presenter picks the texts.
 */
public class DisabledScreenFragment extends GenericFragment implements DisabledScreenUI {

    private static final String ARG_PRESENTER = "ARG_PRESENTER";

    /**
     * The object read back from the arguments in onCreate.
     */
    private DisabledScreenPresenter presenter;

    private Toolbar toolbar;
    private TextView headerText;
    private TextView infoText;

    public static DisabledScreenFragment newInstance(DisabledScreenPresenter presenter) {
        DisabledScreenFragment fragment = new DisabledScreenFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRESENTER, presenter);
        fragment.setArguments(args);
        return fragment;
    }

    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the context App stored when the process started, set before the presenter is
        // attached.
        setContext(App.getContext());
        if (getArguments() != null) {
            presenter = getArguments().getParcelable(ARG_PRESENTER);
            // Attached before the views exist. The show methods are reached only after loadData in
            // onViewCreated, once the fields are assigned.
            presenter.setUI(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_disabled_screen, container, false);
        toolbar = root.findViewById(R.id.shell_disabled_toolbar);
        headerText = root.findViewById(R.id.shell_disabled_header_text);
        infoText = root.findViewById(R.id.shell_disabled_info_text);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the toolbar and text fields are set when the presenter calls
        // back.
        presenter.loadData();
    }

    // DisabledScreenUI

    @Override
    public void showToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void showDisabledHomeHeaderText() {
        // Each header method sets only the text. If more than one is called, the last one wins.
        headerText.setText(R.string.shell_disabled_home_header);
    }

    @Override
    public void showDisabledInOutHeaderText() {
        headerText.setText(R.string.shell_disabled_in_out_header);
    }

    @Override
    public void showDisabledTimesheetHeaderText() {
        headerText.setText(R.string.shell_disabled_timesheets_header);
    }

    @Override
    public void showTrialExpiredHeaderText() {
        headerText.setText(R.string.shell_trial_expired_header);
    }

    @Override
    public void showDisabledInOutInfoText() {
        infoText.setText(R.string.shell_disabled_in_out_info);
        // The info text is made visible only here and in showTrialExpiredInfoText. Pages that call
        // neither keep the layout's own visibility.
        infoText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTrialExpiredInfoText() {
        infoText.setText(R.string.shell_trial_expired_info);
        infoText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOfflineButton() {
        // Hands this page's toolbar to the base class overload, which places the offline button.
        showOfflineButton(toolbar);
    }
}
