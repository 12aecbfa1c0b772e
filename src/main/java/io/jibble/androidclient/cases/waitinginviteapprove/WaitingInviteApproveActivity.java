package io.jibble.androidclient.cases.waitinginviteapprove;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.core.jibbleframework.generic.GenericActivity;
import io.jibble.core.jibbleframework.interfaces.WaitingInviteApproveUI;
import io.jibble.core.jibbleframework.presenters.WaitingInviteApprovePresenter;

/**
 * Shown after a join request (extra "email"): polls for the admin's decision while visible, and
 * checks at once on request. Once decided, the start screen routes the user on.
 */
public class WaitingInviteApproveActivity extends GenericActivity implements WaitingInviteApproveUI {

    private WaitingInviteApprovePresenter presenter;

    private TextView messageText;

    // Lifecycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_invite_approve);
        messageText = findViewById(R.id.shell_waiting_message);
        Button checkButton = findViewById(R.id.shell_waiting_check_button);
        checkButton.setOnClickListener(this::onCheckClicked);

        // The socket state is read once, at creation.
        presenter = new WaitingInviteApprovePresenter(getIntent().getStringExtra("email"),
                App.getContext(), App.isSocketConnected());
        presenter.setUI(this);
        // Runs once per creation, while setup and teardown follow every resume and pause.
        presenter.loadData();
    }

    /**
     * The poll runs only while the screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.setup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with setup in onResume; each resume starts the poll again.
        presenter.teardown();
    }

    @SuppressWarnings("unused")
    private void onCheckClicked(View view) {
        presenter.checkApprove();
    }

    // WaitingInviteApproveUI

    /**
     * The periodic poll calls this from its timer thread.
     */
    @Override
    public void close() {
        // runOnUiThread posts the work when called from the timer thread and runs it at once when
        // already on the UI thread.
        runOnUiThread(() -> {
            Intent intent = new Intent(this, InitialActivity.class);
            // Clearing the task keeps Back from returning to this waiting screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }

    @Override
    public void showNotApprovedAlert() {
        showMessage(getString(R.string.shell_waiting_not_approved));
    }

    @Override
    public void showWaitingMessage(String email) {
        messageText.setText(getString(R.string.shell_waiting_message, email));
    }
}
