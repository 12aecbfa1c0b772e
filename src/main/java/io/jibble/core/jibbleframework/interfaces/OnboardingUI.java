/*
 * Onboarding screen contract; it is given its OnboardingPresenter and a page count for the pager
 * dots.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface OnboardingUI {
    void close();
    void setPresenter(OnboardingPresenter presenter);
    void showPagerDots(int numPages);
}
