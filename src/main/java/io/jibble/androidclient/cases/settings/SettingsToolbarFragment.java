package io.jibble.androidclient.cases.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import io.jibble.androidclient.R;
import io.jibble.core.jibbleframework.presenters.SettingsPresenter;

/**
 * Hosts the toolbar and the nested SettingsFragment, and passes its presenter on to that child.
 */
public class SettingsToolbarFragment extends Fragment {
    private SettingsPresenter presenter;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    public static SettingsToolbarFragment newInstance(SettingsPresenter presenter) {
        SettingsToolbarFragment fragment = new SettingsToolbarFragment();
        Bundle args = new Bundle();
        // The presenter travels in the arguments Bundle, which the fragment keeps when it is
        // recreated, so it must be Parcelable.
        args.putParcelable("ARG_PRESENTER", presenter);
        fragment.setArguments(args);
        return fragment;
    }

    // Lifecycle methods

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Without arguments the presenter stays null, and null is what the child then receives.
        if (getArguments() != null) {
            presenter = getArguments().getParcelable("ARG_PRESENTER");
        }
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The checked-in binding fills the toolbar field (ButterKnife.bind would find and run it).
        new SettingsToolbarFragment_ViewBinding(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The child comes from this fragment's layout and is found by id; the cast fails if that
        // id holds another fragment type.
        super.onActivityCreated(savedInstanceState);

        // The child reads the presenter in its own onActivityCreated, which runs after this one.
        ((SettingsFragment) getChildFragmentManager().findFragmentById(R.id.shell_settings_fragment)).setPresenter(presenter);
    }
}
