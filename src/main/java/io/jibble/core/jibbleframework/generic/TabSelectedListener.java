/*
 * Re-declares the three TabLayout tab callbacks, so implementers handle selection, unselection and
 * reselection of a tab.
 */
package io.jibble.core.jibbleframework.generic;

import com.google.android.material.tabs.TabLayout;

public interface TabSelectedListener extends TabLayout.OnTabSelectedListener {

    @Override
    void onTabSelected(TabLayout.Tab tab);

    @Override
    void onTabUnselected(TabLayout.Tab tab);

    @Override
    void onTabReselected(TabLayout.Tab tab);
}
