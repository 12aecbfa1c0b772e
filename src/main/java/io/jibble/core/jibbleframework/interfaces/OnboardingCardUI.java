/*
 * Display calls for one onboarding card: an image resource id, a title, a description and a
 * background color given as an int.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface OnboardingCardUI {
    void showImageResource(int imageResource);
    void showTitle(String title);
    void showDescription(String description);
    void showBackgroundColor(int color);
}
