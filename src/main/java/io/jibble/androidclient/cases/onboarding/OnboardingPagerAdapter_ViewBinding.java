/*
 * Assigns the card container, title, info text and image views found under a card's root view to
 * the adapter's fields, and clears all four on unbind. Because the adapter binds again for every
 * new page, each binding overwrites the fields set by the one before. Every lookup requires a view
 * of the declared type, and a second unbind throws since the target reference is already cleared.
 */
package io.jibble.androidclient.cases.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import io.jibble.androidclient.R;

import butterknife.internal.Utils;

public class OnboardingPagerAdapter_ViewBinding implements Unbinder {
  private OnboardingPagerAdapter target;

  public OnboardingPagerAdapter_ViewBinding(OnboardingPagerAdapter target, View source) {
    this.target = target;

    target.onboardingCardContainer = Utils.findRequiredViewAsType(source, R.id.onboarding_card_container, "field 'onboardingCardContainer'", ConstraintLayout.class);
    target.tvOnboardingTitle = Utils.findRequiredViewAsType(source, R.id.tv_onboarding_title, "field 'tvOnboardingTitle'", TextView.class);
    target.tvOnboardingInfo = Utils.findRequiredViewAsType(source, R.id.tv_onboarding_info, "field 'tvOnboardingInfo'", TextView.class);
    target.ivOnboardingImage = Utils.findRequiredViewAsType(source, R.id.iv_onboarding_image, "field 'ivOnboardingImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    OnboardingPagerAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.onboardingCardContainer = null;
    target.tvOnboardingTitle = null;
    target.tvOnboardingInfo = null;
    target.ivOnboardingImage = null;
  }
}
