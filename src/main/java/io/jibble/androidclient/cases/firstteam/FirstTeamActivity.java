/*
 * Offers two paths, creating a team or joining one, plus a sign-out link added to the toolbar in
 * code. The team buttons open their screens directly and leave this one on the back stack.
 * Sign-out asks for confirmation and then defers to FirstTeamPresenter, which answers either by
 * leaving for the initial screen or by showing a connection warning. The Intercom launcher is
 * visible only while this activity is resumed.
 */
package io.jibble.androidclient.cases.firstteam;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.intercom.android.sdk.Intercom;
import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.createteam.CreateTeamActivity;
import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.androidclient.cases.jointeam.JoinTeamActivity;
import io.jibble.core.jibbleframework.generic.GenericActivity;
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper;
import io.jibble.core.jibbleframework.helpers.SnackBarHelper;
import io.jibble.core.jibbleframework.interfaces.FirstTeamUI;
import io.jibble.core.jibbleframework.presenters.FirstTeamPresenter;

public class FirstTeamActivity extends GenericActivity implements FirstTeamUI {

    @BindView(R.id.newTeamButton)
    Button newTeamButton;
    @BindView(R.id.joinTeamButton)
    Button joinTeamButton;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mainContainer)
    ConstraintLayout mainContainer;
    private FirstTeamPresenter presenter;


    private void addSignOutButton() {
        TextView signOutTv = new TextView(this);
        signOutTv.setText(getString(R.string.tv_toolbar_signout));
        signOutTv.setTextSize(18f);
        signOutTv.setTextColor(ContextCompat.getColor(this, R.color.barTextColor));
        // END gravity in Toolbar.LayoutParams pins the link to the trailing side of the toolbar;
        // rightMargin is in raw pixels, so 50 gives a different physical gap on each screen
        // density.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        lp.rightMargin = 50;
        signOutTv.setLayoutParams(lp);
        toolbar.addView(signOutTv);
        signOutTv.setOnClickListener(this::onSignOutClicked);
    }

    private void bindJoinTeamButton() {
        joinTeamButton.setOnClickListener(this::onJoinTeamClicked);
    }


    private void bindNewTeamButton() {
        newTeamButton.setOnClickListener(this::onNewTeamClicked);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_team);
        ButterKnife.bind(this);
        addSignOutButton();
        bindNewTeamButton();
        bindJoinTeamButton();
        // The presenter is created after the listeners are bound; sign-out reaches it only through
        // the confirmation dialog, which opens later in response to a tap.
        presenter = new FirstTeamPresenter(App.getContext());
        presenter.setUI(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
    }

    @Override
    public void showInitialScreen() {
        startActivity(new Intent(this, InitialActivity.class));
        // finish() removes this screen so that Back from the initial screen does not come back to
        // it.
        finish();
    }

    private void showSignOutDialog() {
        // signOut is passed as the yes action, so the presenter is reached only after the user
        // confirms.
        AlertDialogHelper.showAlertWithActionButton(this,
                getString(R.string.are_you_sure_signout),
                getString(R.string.dialog_close_text),
                getString(R.string.dialog_yes_text),
                this::signOut
        );
    }

    private void signOut() {
        presenter.signOut();
    }

    private void onSignOutClicked(View view) {
        showSignOutDialog();
    }

    private void onJoinTeamClicked(View view) {
        // Unlike showInitialScreen, this does not finish, so Back from the join screen returns
        // here; creating a team behaves the same way.
        Intent intent = new Intent(this, JoinTeamActivity.class);
        startActivity(intent);
    }

    private void onNewTeamClicked(View view) {
        Intent intent = new Intent(this, CreateTeamActivity.class);
        startActivity(intent);
    }

    @Override
    public void showInternetConnectionRequiredWarning() {
        // The long snackbar is anchored to mainContainer, which is why that root layout is bound
        // at all.
        SnackBarHelper.createLongSnackBar(mainContainer, R.string.check_conn_for_logout).show();
    }
}
