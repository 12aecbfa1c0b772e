/*
 * Runs the invite screen. onCreate wires the list and the Send and Skip buttons, then creates the
 * presenter and starts loading. The presenter answers by rebuilding the list, adding rows, showing
 * confirm alerts or calling close. close reopens InitialActivity, which decides where to go next.
 * The Intercom launcher is shown only while this screen is in the foreground.
 */
package io.jibble.androidclient.cases.invitemembers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.intercom.android.sdk.Intercom;
import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.initial.InitialActivity;
import io.jibble.core.jibbleframework.generic.GenericActivity;
import io.jibble.core.jibbleframework.generic.PresenterContainer;
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper;
import io.jibble.core.jibbleframework.interfaces.InviteMembersUI;
import io.jibble.core.jibbleframework.presenters.InviteMembersPresenter;

import invite.MemberAdapter;

public class InviteMembersActivity extends GenericActivity implements InviteMembersUI {

    private InviteMembersPresenter presenter;
    private MemberAdapter memberAdapter;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.skipButton)
    Button skipButton;
    @BindView(R.id.sendButton)
    Button sendButton;

    @Override
    public void close() {
        Intent intent = new Intent(this, InitialActivity.class);
        // TASK_ON_HOME puts a home-screen task under the new one, so pressing back from there goes
        // to the launcher, not here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_members);
        ButterKnife.bind(this);
        setupRecyclerView();
        setupSendButton();
        setupSkipButton();
        setupPresenter();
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
    public void showLastMemberInContainer(PresenterContainer container) {
        memberAdapter.setContainer(container);
        // The new row is assumed to be the last item, so with 3 items in the first section,
        // position 2 is announced as inserted. showMemberList must run first so that memberAdapter
        // exists.
        recyclerView.getAdapter().notifyItemInserted(container.getNumberOfItemsInFirstSection().intValue() - 1);
    }

    @Override
    public void showMemberList(PresenterContainer container) {
        // The scroll state is saved before the adapter is replaced and restored after, so the list
        // keeps its place instead of jumping to the top.
        Parcelable state = recyclerView.getLayoutManager().onSaveInstanceState();
        memberAdapter = new MemberAdapter(container);
        recyclerView.setAdapter(memberAdapter);
        recyclerView.forceLayout();
        recyclerView.getLayoutManager().onRestoreInstanceState(state);
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void showNoEmailsAlert() {
        // Add emails only closes the alert, while Skip runs close.
        AlertDialogHelper.showAlertWithActionButton(this, getString(R.string.alert_title_no_invite_emails), getString(R.string.add_emails), getString(R.string.skip), this::close);
    }

    @Override
    public void showSendInvitationsAlert() {
        // Send triggers sendInvitations, and Don't send closes the screen without sending.
        AlertDialogHelper.showAlertWithTwoButtons(this, getString(R.string.alert_title_emails_not_sent), "", getString(R.string.send), getString(R.string.dont_send), this::onSendConfirmed, this::close);
    }

    private void onSendClick(View view) {
        presenter.sendInvitations();
    }

    private void onSkipClick(View view) {
        presenter.skip();
    }

    private void onSendConfirmed() {
        presenter.sendInvitations();
    }

    /**
     * This is called last in onCreate because loadData may call back into showMemberList, which
     * needs the recycler view and its layout manager to be ready.
     */
    private void setupPresenter() {
        presenter = new InviteMembersPresenter(App.getContext(), App.isSocketConnected());
        presenter.setUI(this);
        presenter.loadData();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setupSendButton() {
        sendButton.setOnClickListener(this::onSendClick);
    }

    private void setupSkipButton() {
        skipButton.setOnClickListener(this::onSkipClick);
    }
}
