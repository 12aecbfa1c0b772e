package peoplelistui

import com.google.android.material.tabs.TabLayout
import io.jibble.androidclient.cases.peoplelist.PeopleListFragment

/**
 * Passes the people filter tab the user picks on to the fragment.
 */
class TabSelectionListener(private val fragment: PeopleListFragment) : TabLayout.OnTabSelectedListener {

    /**
     * Only a new selection reaches the fragment; leaving a tab or tapping the selected one again
     * does nothing.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        PeopleListFragment.dispatchTabSelected(fragment, tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
