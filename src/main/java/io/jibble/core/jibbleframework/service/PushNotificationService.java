package io.jibble.core.jibbleframework.service;

import com.pushwoosh.Pushwoosh;

/**
 * Binds the signed-in user to the push service, so pushes can be addressed to the user rather than
 * to the device.
 */
public class PushNotificationService {

    /**
     * Goes through the shared Pushwoosh instance; removeUserId clears the same binding.
     */
    public void setUserId(String userId) {
        Pushwoosh.getInstance().setUserId(userId);
    }

    /**
     * Called on sign-out: the device is no longer bound to any user.
     */
    public void removeUserId() {
        Pushwoosh.getInstance().setUserId(null);
    }
}
