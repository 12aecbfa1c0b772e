package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.presenters.ScreensaverPasscodePresenter;

/**
 * Interface that all UIs that represent Screensaver page must implement
 *
 */
public interface ScreensaverUI {
    /**
     * Moves the sprite on the screen to the specific location.
     *
     * @param left The left offset for the top-left corner of drawn item.
     * @param top  The top offset for the top-left corner of drawn item.
     */
    void moveSpriteTo(float left, float top);

    /**
     * The screensaver receives its passcode presenter here.
     */
    void showScreensaverPasscodeScreen(ScreensaverPasscodePresenter presenter);
    void close();
}
