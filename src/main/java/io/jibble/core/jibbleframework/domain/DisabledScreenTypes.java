package io.jibble.core.jibbleframework.domain;

/**
 * Which disabled page is shown.
 */
public enum DisabledScreenTypes {
    /**
     * TabBarActivity shows TRIAL_EXPIRED and DISABLED_IN_OUT with the same DisabledScreenFragment.
     */
    TRIAL_EXPIRED,
    DISABLED_IN_OUT,
    HOME,
    TIMESHEETS;
}
