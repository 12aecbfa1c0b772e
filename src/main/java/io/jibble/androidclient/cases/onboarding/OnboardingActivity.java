/*
 * Runs the onboarding screen. A presenter created here supplies the page items, a view pager shows
 * them through OnboardingPagerAdapter, and a row of dot indicators is rebuilt whenever a page is
 * selected. Two buttons open the sign-up and login screens, and the presenter is told to skip
 * onboarding when the activity is destroyed.
 */
package io.jibble.androidclient.cases.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.login.LoginActivity;
import io.jibble.androidclient.cases.signup.SignUpActivity;
import io.jibble.core.jibbleframework.interfaces.OnboardingPresenter;
import io.jibble.core.jibbleframework.interfaces.OnboardingUI;
import io.jibble.core.jibbleframework.presenters.OnboardingOwnersPresenter;

public class OnboardingActivity extends AppCompatActivity implements OnboardingUI, ViewPager.OnPageChangeListener {
    @BindView(R.id.onboarding_view_pager)
    ViewPager onboardingPager;
    @BindView(R.id.onboarding_dots)
    LinearLayout onboardingDots;
    @BindView(R.id.btnOnboardingLogin)
    Button btnOnboardingLogin;
    @BindView(R.id.btnOnboardingSignUp)
    Button btnOnboardingSignUp;

    private OnboardingPresenter presenter;

    public OnboardingActivity() {

    }

    private void setupButtons() {
        btnOnboardingSignUp.setOnClickListener(onboardingSignupBTN -> onSignUpClicked(onboardingSignupBTN));
        btnOnboardingLogin.setOnClickListener(onboardingLoginBTN -> onLoginClicked(onboardingLoginBTN));
    }

    private void initPresenter() {
        setPresenter(new OnboardingOwnersPresenter(App.getContext()));
        presenter.initialPresenterAssigned();
    }

    private void setupPager() {
        // createData must run before the adapter is set, because the adapter's getCount reads the
        // presenter's page items.
        presenter.createData();
        onboardingPager.setAdapter(new OnboardingPagerAdapter(presenter));
        onboardingPager.addOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive, so cards already filled
        // by the presenter are not rebuilt while swiping.
        onboardingPager.setOffscreenPageLimit(3);
    }

    private void setupWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The layout is drawn behind the status bar, and both system bars take the orange colour.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.navAndStatusBarOrangeColor));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.navAndStatusBarOrangeColor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        // Views are bound before any setup step, since the pager, dots and buttons are all used
        // below; the presenter must exist before setupPager calls it.
        ButterKnife.bind(this);

        initPresenter();
        setupPager();
        presenter.displayPagerDots(0);
        setupButtons();
        setupWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.skipOnboarding();
    }

    public void openSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    @Override
    public void setPresenter(OnboardingPresenter presenter) {
        this.presenter = presenter;
        presenter.setUI(this);
    }

    public void showLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void showPagerDots(int position) {
        onboardingDots.setVisibility(View.VISIBLE);

        // Rebuilds the whole dot row on each call. Every dot starts in the inactive colour for the
        // selected position, then the selected dot switches to the active colour at that same
        // index, so both colour arrays need an entry for each position up to the page count.
        int size = presenter.getPageItems().size();
        TextView[] dots = new TextView[size];
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inActiveColors = getResources().getIntArray(R.array.array_dot_inactive);
        onboardingDots.removeAllViews();

        for (int i = 0; i < size; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35.0F);
            dots[i].setTextColor(inActiveColors[position]);

            // Outer dots get 30 px of outer padding and inner gaps of 15 px per side. With three
            // pages the left/right paddings run 30/15, 15/15, 15/30, and a single dot takes only
            // the first branch, 30/15.
            if (i == 0) {
                dots[i].setPadding(30, 0, 15, 0);
            } else if (i == size - 1) {
                dots[i].setPadding(15, 0, 30, 0);
            } else {
                dots[i].setPadding(15, 0, 15, 0);
            }

            onboardingDots.addView(dots[i]);
        }

        // Guards an empty page list, where dots has no element at position.
        if (size > 0) {
            dots[position].setTextColor(activeColors[position]);
        }
    }

    private void onSignUpClicked(View view) {
        openSignUp();
    }

    private void onLoginClicked(View view) {
        showLoginScreen();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        presenter.displayPagerDots(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
