/*
 * Presenter contract for onboarding. It is bound to an OnboardingUI and an OnboardingCardUI
 * through setters. Page-specific calls take the page position as an int, and getPageItems exposes
 * the OnboardingPageItem list.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.domain.OnboardingPageItem;

import java.util.List;

public interface OnboardingPresenter {
    void setUI(OnboardingUI ui);
    void setCardUI(OnboardingCardUI cardUI);
    void createData();
    void createPageItems();
    void loadDataForPage(int position);
    void displayPagerDots(int position);
    void skipOnboarding();
    List<OnboardingPageItem> getPageItems();
    void initialPresenterAssigned();
}
