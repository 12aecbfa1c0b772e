/*
 * Connects the activity's pager, dot row and two buttons to the views with the matching ids in the
 * given root, and disconnects them on unbind. Each lookup requires the view to exist with the
 * declared type, so a missing or mismatched id fails while binding rather than later. unbind
 * clears the target first, so calling it twice throws.
 */
package io.jibble.androidclient.cases.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import io.jibble.androidclient.R;

import butterknife.internal.Utils;

public class OnboardingActivity_ViewBinding implements Unbinder {
  private OnboardingActivity target;

  public OnboardingActivity_ViewBinding(OnboardingActivity target, View source) {
    this.target = target;

    target.onboardingPager = Utils.findRequiredViewAsType(source, R.id.onboarding_view_pager, "field 'onboardingPager'", ViewPager.class);
    target.onboardingDots = Utils.findRequiredViewAsType(source, R.id.onboarding_dots, "field 'onboardingDots'", LinearLayout.class);
    target.btnOnboardingLogin = Utils.findRequiredViewAsType(source, R.id.btnOnboardingLogin, "field 'btnOnboardingLogin'", Button.class);
    target.btnOnboardingSignUp = Utils.findRequiredViewAsType(source, R.id.btnOnboardingSignUp, "field 'btnOnboardingSignUp'", Button.class);
  }

  @Override
  public void unbind() {
    OnboardingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.onboardingPager = null;
    target.onboardingDots = null;
    target.btnOnboardingLogin = null;
    target.btnOnboardingSignUp = null;
  }
}
