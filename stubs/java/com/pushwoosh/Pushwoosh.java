// Stand-in for com.pushwoosh.Pushwoosh (Pushwoosh Android SDK). Push delivery is a device and
// remote service that cannot run here; the stand-in only keeps the user id the device is bound to
// (null when none).
package com.pushwoosh;

public class Pushwoosh {

    private static final Pushwoosh instance = new Pushwoosh();

    private String userId;

    private Pushwoosh() {
    }

    public static Pushwoosh getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
