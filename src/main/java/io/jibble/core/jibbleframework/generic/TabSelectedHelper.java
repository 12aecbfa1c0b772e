/*
 * Final class with two static entry points, one for a tab becoming selected and one for it
 * becoming unselected, each taking the listener and the TabLayout tab.
 */
package io.jibble.core.jibbleframework.generic;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectedHelper {

    // Intentionally does nothing.
    public static void notifyTabSelected(TabSelectedListener listener, TabLayout.Tab tab) {
    }

    // Intentionally does nothing.
    public static void notifyTabUnselected(TabSelectedListener listener, TabLayout.Tab tab) {
    }
}
