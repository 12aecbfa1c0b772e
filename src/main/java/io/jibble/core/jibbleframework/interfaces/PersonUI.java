/*
 * Display calls for one person: name, details, an image or initials, an in/out status taken from a
 * boolean, unknown, loading and loaded states, and toggling of last in/out details.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface PersonUI {
    void showDetails(String text);
    void showImage(String url);
    void hideImage();
    void showInitials(String initials);
    void hideInitials();
    void showName(String text);
    void showInOutStatus(boolean canBeIn);
    void showUnknownStatus();
    void showLoadingStatus();
    void showLoadedStatus();
    void showLastInOutDetails();
    void hideLastInOutDetails();
}
