/*
 * Drives a screensaver whose sprite bounces around the screen. The constructor centers the sprite
 * and picks a random direction and a speed; startAnimations then runs tick every 100 ms on a Timer
 * thread. Each tick moves the sprite, tells the UI and turns the direction at screen edges. close
 * either dismisses the screensaver or stops the animation and shows a passcode screen. As listener
 * of that screen and of passcode recovery, this presenter restarts the animation on cancel and
 * reopens the passcode screen after recovery.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;

import io.jibble.core.jibbleframework.domain.Point;
import io.jibble.core.jibbleframework.domain.Rectangle;
import io.jibble.core.jibbleframework.helpers.DimensionHelper;
import io.jibble.core.jibbleframework.interfaces.ForgotPasscodeListener;
import io.jibble.core.jibbleframework.interfaces.PasscodeListener;
import io.jibble.core.jibbleframework.interfaces.ScreensaverUI;
import io.jibble.core.jibbleframework.service.CrashAnalyticsService;
import io.jibble.core.jibbleframework.service.UserDefaults;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ScreensaverPresenter implements PasscodeListener, ForgotPasscodeListener {

    private boolean socketStatus;
    private Context context;


    public ScreensaverUI UI;

    public UserDefaults userDefaults = new UserDefaults();

    public CrashAnalyticsService crashService = new CrashAnalyticsService();

    private Rectangle screenRectangle;
    private Rectangle spriteRectangleInitial;
    private Rectangle spriteRectangle;

    private Timer timer;
    private Point vector;
    /**
     * Pixels moved per unit of the direction vector on each tick; set from 5 dp in the
     * constructor.
     */
    private float velocity = 1;

    public ScreensaverPresenter(Rectangle screenRectangle, Rectangle spriteRectangleInitial, Context c, boolean socketStatus) {
        this.context = c;
        this.socketStatus = socketStatus;
        this.screenRectangle = screenRectangle;
        this.spriteRectangleInitial = spriteRectangleInitial;
        centerSprite();
        setupVector();
        setupVelocity();
    }

    /**
     * Shifts the sprite by half the size difference on each axis: with a 1000x600 screen and a
     * 200x100 sprite at 0,0 it moves by 400 and 250, giving left 400 and top 250.
     */
    private void centerSprite() {
        this.spriteRectangle = spriteRectangleInitial;
        this.spriteRectangle.translate(screenRectangle.width() / 2 - spriteRectangle.width() / 2, screenRectangle.height() / 2 - spriteRectangle.height() / 2);
    }

    private void handleCollisions() {
        // Each axis is checked on its own, and its direction is pointed away from the edge that was hit.
        if (screenRectangle.right <= spriteRectangle.right) {
            // Using abs rather than plain negation means a sprite still past the edge on the next
            // tick does not flip back toward it.
            vector.x = -Math.abs(vector.x);
        } else if (screenRectangle.left >= spriteRectangle.left) {
            vector.x = Math.abs(vector.x);
        }
        if (screenRectangle.bottom <= spriteRectangle.bottom) {
            vector.y = -Math.abs(vector.y);
        } else if (screenRectangle.top >= spriteRectangle.top) {
            vector.y = Math.abs(vector.y);
        }
    }

    private void presentPasscode() {
        stopAnimations();
        crashService.logActivity("Screensaver:ShowScreensaverPasscode");
        ScreensaverPasscodePresenter spp = new ScreensaverPasscodePresenter(this, this, context, socketStatus);
        UI.showScreensaverPasscodeScreen(spp);

    }

    private void tick() {
        // With vector.x 0.5 and velocity 10 px, the sprite moves 5 px along x per tick, about 50
        // px per second. The UI is told the new position before collisions are handled, so the
        // sprite can be drawn just past an edge for one tick.
        this.spriteRectangle.translate(this.vector.x * velocity, this.vector.y * velocity);
        UI.moveSpriteTo(spriteRectangle.left,
                spriteRectangle.top);
        handleCollisions();
    }

    public void close() {
        stopAnimations();

        // A passcode is asked for only when the screensaver passcode is enabled and either member
        // passcodes are enabled or a non-empty screensaver passcode is stored.
        if ((userDefaults.getScreensaverPasscodeEnabled(this.context)) && ((userDefaults.getMemberPasscodeEnabled(this.context)) || (userDefaults.getScreensaverPasscode(this.context).length() > 0))) {
           presentPasscode();
        } else {
            crashService.logActivity("Screensaver:Close");
            UI.close();
        }

    }

    @Override
    public void correctPasscode() {
        stopAnimations();
        UI.close();
    }

    public void setupVector() {
        vector = new Point();
        // Seeded with the current second of the minute, so screensavers started in the same second
        // get the same direction.
        Random random = new Random(new Date().getSeconds());

        // Each component lies in [0.2, 1.2), so the sprite always starts moving in the positive
        // direction on both axes and is never still on either one.
        vector.x = random.nextFloat() + 0.2f;
        vector.y = random.nextFloat() + 0.2f;
    }

    public void startAnimations() {
        stopAnimations();
        timer = new Timer();
        // Any running timer is stopped first, so at most one Timer drives tick; the first tick
        // comes after 100 ms.
        timer.schedule(getTimerTask(), 100, 100);
    }

    public void stopAnimations() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field makes repeated stops harmless and lets startAnimations create a
            // fresh Timer, since a cancelled Timer cannot schedule again.
            timer = null;
        }
    }

    private TimerTask  getTimerTask() {

        return new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        };
    }

    private void setupVelocity() {
        velocity = DimensionHelper.dpToPixels(5, context);
    }

    @Override
    public void cancelPasscode() {
        startAnimations();
    }

    public Context getContext() {
        return context;
    }

    public boolean isSocketStatus() {
        return socketStatus;
    }

    @Override
    public void recoverCancelled() {
        startAnimations();
    }

    @Override
    public void recoverSuccess() {
        presentPasscode();
    }

    @Override
    public void recoverWithAdminPasscode() {
        presentPasscode();
    }

    public void setUI(ScreensaverUI UI) {
        this.UI = UI;
    }
}
