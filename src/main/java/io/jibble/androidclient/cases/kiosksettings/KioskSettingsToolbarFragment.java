/*
 * Hosts the kiosk settings list in a fragment with its own toolbar. newInstance stores the
 * presenter as a Parcelable argument; onCreateView reads it back, inflates the layout and binds
 * the toolbar. onActivityCreated then hands the presenter to the nested KioskSettingsFragment,
 * which starts loading. The toolbar's navigation button acts as Back for the host activity.
 */
package io.jibble.androidclient.cases.kiosksettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.jibble.androidclient.R;
import io.jibble.core.jibbleframework.presenters.KioskSettingsPresenter;

public class KioskSettingsToolbarFragment extends Fragment {
    private KioskSettingsPresenter presenter;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    public static KioskSettingsToolbarFragment newInstance(KioskSettingsPresenter presenter) {
        KioskSettingsToolbarFragment fragment = new KioskSettingsToolbarFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PRESENTER", presenter);
        fragment.setArguments(args);
        return fragment;
    }

    // Lifecycle methods

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Without arguments the presenter stays null and is handed to the child fragment as null.
        if (getArguments() != null) {
            presenter = getArguments().getParcelable("ARG_PRESENTER");
        }
        View view = inflater.inflate(R.layout.fragment_kiosk_settings, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the toolbar is bound and the child fragment is inflated; the
        // cast that follows assumes the layout holds a KioskSettingsFragment under that id.
        setupToolbar();

        ((KioskSettingsFragment) getChildFragmentManager().findFragmentById(R.id.kioskSettingsFragment)).setPresenter(presenter);
    }

    // Setup methods

    @SuppressWarnings("unused")
    private void onNavigationClicked(View view) {
        // Back is delegated to the host activity, which decides whether to pop this fragment or
        // close.
        getActivity().onBackPressed();
    }

    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }
}
