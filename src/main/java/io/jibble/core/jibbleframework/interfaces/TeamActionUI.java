/*
 * Display contract for one team action row, which is given its TeamActionPresenter. It shows a
 * name, a time, an activity with a color, an in or out action, and either a thumbnail from a URL
 * or a Bitmap, initials, or an image-pending state.
 */
package io.jibble.core.jibbleframework.interfaces;

import android.graphics.Bitmap;
import android.graphics.Rect;

import io.jibble.core.jibbleframework.presenters.TeamActionPresenter;

public interface TeamActionUI {
    void setPresenter(TeamActionPresenter teamActionPresenter);
    void showName(String text);
    void showTime(String text);
    void showActivity(String text, int color);
    void showInAction();
    void showOutAction();
    void hideActivity();
    void showPersonalImage(String imageUrl, Rect Rect);
    void showPersonThumbnailImage(String imageUrl);
    void showPersonThumbnailImage(Bitmap bitmap);
    void hidePersonInitials();
    void showPersonInitials(String initials);
    void showErrorLog(String errorLog);
    void hideErrorLog();
    void showImagePending();
}
