/*
 * Acts as the app's entry screen: it creates an InitialPresenter, registers itself as that
 * presenter's UI, and then carries out whatever the presenter asks for. Most of those requests are
 * show* routes that start another activity and finish this one. onCreate also copies any
 * invite-link query values into the presenter, and onResume asks the presenter to load data each
 * time the screen comes to the front. One alertDialog field holds the most recently built kiosk or
 * no-internet dialog so it can be dismissed later. Button handlers pass the user's choice (kiosk,
 * retry, tracking consent) back to the presenter.
 */
package io.jibble.androidclient.cases.initial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.firstteam.FirstTeamActivity;
import io.jibble.androidclient.cases.login.LoginActivity;
import io.jibble.androidclient.cases.onboarding.OnboardingActivity;
import io.jibble.androidclient.cases.signup.SignUpActivity;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.core.jibbleframework.generic.GenericActivity;
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper;
import io.jibble.core.jibbleframework.interfaces.InitialUI;
import io.jibble.core.jibbleframework.presenters.InitialPresenter;

public class InitialActivity extends GenericActivity implements InitialUI {

    /**
     * Created in onCreate and used by every dialog callback, so it is non-null for the rest of the
     * activity's life.
     */
    public InitialPresenter presenter;
    /**
     * Holds whichever dialog was built last, the kiosk question or the no-internet alert, and is
     * cleared when that dialog is hidden.
     */
    private AlertDialog alertDialog;

    @Override
    public void hideNoInternetConnectionAlert() {
        // This dismisses whatever dialog the field holds, the kiosk question included. Clearing
        // the field afterwards makes a second call do nothing.
        if (alertDialog != null && !isFinishing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
        setupSystemBars();
        // The presenter must exist before handleInviteIntent runs, because that method calls
        // presenter.setInvitedUserInfo and would fail on a null presenter.
        initPresenter();
        App.ready = true;
        // This runs in onCreate, before onResume's first loadData, so the presenter already has
        // any invite values when it first decides where to route.
        handleInviteIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs when the user comes back from the Wi-Fi picker, so returning from
        // settings checks the connection again.
        presenter.loadData();
    }

    @Override
    public void showFirstTeamScreen() {
        Intent intent = new Intent(this, FirstTeamActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the next screen
        // cannot reach this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void showKioskQuestion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.kiosk_question_message);
        // With cancelling turned off, the user must press one of the two buttons to dismiss the
        // dialog.
        builder.setCancelable(false);
        // The positive kiosk button passes false to disableKioskMode, and the negative personal
        // button passes true.
        builder.setPositiveButton(R.string.btn_kiosk, this::onKioskButtonClick);
        builder.setNegativeButton(R.string.btn_personal, this::onPersonalButtonClick);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void showLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void showNoInternetConnectionAlert() {
        Context context = getBaseContext();
        // If either context is missing, the method returns and shows nothing.
        if (context == null || getApplicationContext() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        builder.setMessage(R.string.no_internet_conn_message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.snackbar_retry), this::onRetryClick);
        builder.setNegativeButton(R.string.open_wifi_settings, this::onOpenWifiSettingsClick);
        alertDialog = builder.create();
        // The dialog is stored even when it is not shown, so hideNoInternetConnectionAlert can
        // still clear it.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void showOnboarding() {
        // Unlike the other routes, this sets no task-clearing flags; only finish removes this
        // screen.
        startActivity(new Intent(this, OnboardingActivity.class));
        finish();
    }

    @Override
    public void showSignUpScreen(String token, String firstName, String lastName, String email, String mobilePhone) {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        // The extras use the keys "token", "firstName", "lastName", "email" and "mobilePhone".
        // Values from an invite link arrive as "" rather than null when a parameter was absent.
        bundle.putString("token", token);
        bundle.putString("firstName", firstName);
        bundle.putString("lastName", lastName);
        bundle.putString("email", email);
        bundle.putString("mobilePhone", mobilePhone);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void showTabBarScreen(boolean isShowError) {
        Intent intent = new Intent(this, TabBarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isShowError", isShowError);
        startActivity(intent);
        finish();
    }

    @Override
    public void showTrackingUsageAgreementDialog() {
        AlertDialogHelper.showAlertWithTwoButtons(this, getString(R.string.data_tracking_dialog_title), getString(R.string.data_tracking_dialog_message), getString(R.string.dialog_yes_text), getString(R.string.dialog_no_text), this::onTrackingAccepted, this::onTrackingDeclined);
    }

    void initPresenter() {
        // The socket-connected state is read once here and passed in when the presenter is
        // created.
        presenter = new InitialPresenter(App.getContext(), App.isSocketConnected());
        presenter.setUI(this);
    }

    private void onKioskButtonClick(DialogInterface dialog, int which) {
        presenter.disableKioskMode(false);
    }

    private void onOpenWifiSettingsClick(DialogInterface dialog, int which) {
        hideNoInternetConnectionAlert();
        // The alert is hidden before the picker opens. When the user returns, onResume reloads and
        // may show the alert again.
        startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
    }

    private void onPersonalButtonClick(DialogInterface dialog, int which) {
        presenter.disableKioskMode(true);
    }

    private void onRetryClick(DialogInterface dialog, int which) {
        hideNoInternetConnectionAlert();
        // The dialog is dismissed first so that, if the reload fails again, a fresh alert replaces
        // it.
        presenter.loadData();
    }

    private void onTrackingAccepted() {
        presenter.onUserDataTrackingResult(true);
    }

    private void onTrackingDeclined() {
        presenter.onUserDataTrackingResult(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showConnectionError(Exception e) {
        AlertDialogHelper.showConnectionError(this, e);
    }

    private void handleInviteIntent() {
        Intent intent = getIntent();
        // Only view intents, such as an opened link, are handled; a normal launch skips all of
        // this.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            // A link with no query string returns early, so setInvitedUserInfo is not called.
            if ((data == null || data.getQueryParameterNames() == null || data.getQueryParameterNames().isEmpty())) {
                return;
            }
            // A missing parameter stays "". For example, "?token=abc" gives token "abc" and every
            // other value "", with newUser passed on as text.
            String token = "";
            String firstName = "";
            String lastName = "";
            String email = "";
            String mobilePhone = "";
            String isNewUser = "";
            if (data.getQueryParameter("token") != null) {
                token = data.getQueryParameter("token");
            }
            if (data.getQueryParameter("firstName") != null) {
                firstName = data.getQueryParameter("firstName");
            }
            if (data.getQueryParameter("lastName") != null) {
                lastName = data.getQueryParameter("lastName");
            }
            if (data.getQueryParameter("email") != null) {
                email = data.getQueryParameter("email");
            }
            if (data.getQueryParameter("mobilePhone") != null) {
                mobilePhone = data.getQueryParameter("mobilePhone");
            }
            if (data.getQueryParameter("newUser") != null) {
                isNewUser = data.getQueryParameter("newUser");
            }
            presenter.setInvitedUserInfo(token, firstName, lastName, email, mobilePhone, isNewUser);
        }
    }

    private void setupSystemBars() {
        // Light status and navigation bar icons need API 26. Below that, the bars keep their theme
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View view = window.getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_white));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.color_white));
        }
    }
}
