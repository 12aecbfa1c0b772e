/*
 * Screen where the user types an email address to request an invite to a team. onCreate binds the
 * views, wires the toolbar, builds a JoinTeamPresenter and attaches the button listener. A button
 * tap hands the typed text to the presenter, which answers through the JoinTeamUI callbacks:
 * either an error message, or a switch to the waiting-for-approval screen that carries the email
 * along.
 */
package io.jibble.androidclient.cases.jointeam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.waitinginviteapprove.WaitingInviteApproveActivity;
import io.jibble.core.jibbleframework.generic.GenericActivity;
import io.jibble.core.jibbleframework.interfaces.JoinTeamUI;
import io.jibble.core.jibbleframework.presenters.JoinTeamPresenter;

public class JoinTeamActivity extends GenericActivity implements JoinTeamUI{

    private JoinTeamPresenter presenter;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.emailEditText)
    EditText emailEditText;

    @BindView(R.id.requestInviteButton)
    Button requestInviteButton;

    /**
     * The presenter gets the app context and the socket state as read at this moment, and setUI
     * makes this activity the target of its callbacks.
     */
    private void setupPresenter() {
        presenter = new JoinTeamPresenter(App.getContext(), App.isSocketConnected());
        presenter.setUI(this);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onToolbarNavigationClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_team);
        // Binding must follow setContentView so the annotated fields find their views; every setup
        // step below reads those fields.
        ButterKnife.bind(this);

        setupToolbar();
        setupPresenter();

        setupRequestInviteButton();
    }

    @Override
    public void showWaitingApproveScreen(String email)
    {
        Intent intent = new Intent(this, WaitingInviteApproveActivity.class);
        // The two flags are separate bits, so adding them sets both: the new screen starts a fresh
        // task and the old task, this screen included, is cleared, so Back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("email", email);
        startActivity(intent);
        finish();
    }

    @SuppressWarnings("unused")
    private void onRequestInviteClicked(View view) {
        presenter.joinTeam(emailEditText.getText().toString());
    }

    @SuppressWarnings("unused")
    private void onToolbarNavigationClicked(View view) {
        finish();
    }

    private void setupRequestInviteButton() {
        requestInviteButton.setOnClickListener(this::onRequestInviteClicked);

    }

    @Override
    public void showEmptyEmailError() {
        showMessage(getString(R.string.must_enter_email_address));
    }

    @Override
    public void showIncorrectEmailError() {
        showMessage(getString(R.string.must_enter_valid_email_address));
    }
}
