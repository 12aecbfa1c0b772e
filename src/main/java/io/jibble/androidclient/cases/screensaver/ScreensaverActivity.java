/*
 * Runs a full-screen screensaver. After the first layout pass, it builds a ScreensaverPresenter
 * from the measured bounds of the layout and of the sprite. The presenter then moves the sprite
 * through moveSpriteTo and ends the screen through close or the passcode dialog. Both the back
 * button and a finished touch (ACTION_UP) go to presenter.close() instead of finishing the
 * activity directly.
 */
package io.jibble.androidclient.cases.screensaver;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.androidclient.cases.passcode.PasscodeFragment;
import io.jibble.core.jibbleframework.domain.Rectangle;
import io.jibble.core.jibbleframework.interfaces.ScreensaverUI;
import io.jibble.core.jibbleframework.presenters.ScreensaverPasscodePresenter;
import io.jibble.core.jibbleframework.presenters.ScreensaverPresenter;

public class ScreensaverActivity
        extends AppCompatActivity
        implements ScreensaverUI {

    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    @BindView(R.id.spriteView)
    ImageView spriteView;

    /**
     * Set only in createPresenter, on the first global layout. It stays null until then.
     */
    private ScreensaverPresenter presenter;
    /**
     * The global layout listener fires on every layout pass and is never removed. This flag makes
     * sure only the first pass builds a presenter and starts the animations.
     */
    private boolean animationStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screensaver);
        ButterKnife.bind(this);
        registerLayoutListener();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void moveSpriteTo(final float posX, final float posY) {
        // Runs the animation on the UI thread, whichever thread the presenter calls from. The
        // arguments go y first to match the parameter order of animateSprite.
        runOnUiThread(() -> animateSprite(posY, posX));
    }

    @Override
    public void onBackPressed() {
        presenter.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            presenter.close();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void showScreensaverPasscodeScreen(ScreensaverPasscodePresenter presenter) {
        PasscodeFragment.newInstance(presenter)
            .show(getSupportFragmentManager(), "screensaverPasscodeDialog");
    }

    /**
     * Moves both translation properties together over 100 ms. Each starts from the view's current
     * getY() or getX() and ends at the requested coordinate.
     */
    private void animateSprite(float posY, float posX) {
        AnimatorSet movement = new AnimatorSet();
        ObjectAnimator yAnimation = ObjectAnimator.ofFloat(spriteView, "translationY", spriteView.getY(), posY);
        ObjectAnimator xAnimation = ObjectAnimator.ofFloat(spriteView, "translationX", spriteView.getX(), posX);
        movement.playTogether(xAnimation, yAnimation);
        movement.setDuration(100);
        movement.start();
    }

    /**
     * The bounds are read here, after layout, because views report empty rectangles before they
     * are measured.
     */
    private void createPresenter() {
        presenter = new ScreensaverPresenter(
            getLayoutBounds(),
                getSpriteBounds(),
                App.getContext(),
                App.isSocketConnected()
        );
        presenter.setUI(this);
    }

    /**
     * The layout's visible rectangle in its own coordinates, converted to the framework's
     * Rectangle. It is the area given to the presenter.
     */
    private Rectangle getLayoutBounds() {
        Rect localRect = new Rect();
        relativeLayout.getLocalVisibleRect(localRect);
        return Rectangle.fromAndroidRect(localRect);
    }

    /**
     * The sprite's visible rectangle in its own coordinates, so its origin is its own top-left
     * corner and the width and height give its size.
     */
    private Rectangle getSpriteBounds() {
        Rect screensaverRect = new Rect();
        spriteView.getLocalVisibleRect(screensaverRect);
        return Rectangle.fromAndroidRect(screensaverRect);
    }

    private void registerLayoutListener() {
        // Screensaver start is deferred to layout time, since in onCreate neither view has a size
        // yet.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> startScreensaver());
    }

    private void startScreensaver() {
        if (!animationStarted) {
            animationStarted = true;
            createPresenter();
            presenter.startAnimations();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
