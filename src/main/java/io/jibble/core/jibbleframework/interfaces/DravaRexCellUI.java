/*
 * Declares the display calls for one DravaRexCellUI: full name, role, initials or an image, and
 * last in/out text whose visibility a boolean sets.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface DravaRexCellUI {
    void showPersonFullName(String fullName);
    void showPersonRole(String personRole);
    void showInitials(String initials);
    void hideInitials();
    void showImage(String imageUrl);
    void hideImage();
    void showLastInOut(String lastInOut);
    void setVisibilityOfLastInOut(boolean showLastInOut);
}
