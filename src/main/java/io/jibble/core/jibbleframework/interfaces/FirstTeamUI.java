/*
 * First-team view: show its initial state or an internet-connection-required warning.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.GenericUI;

public interface FirstTeamUI extends GenericUI {

    void showInitialScreen();

    void showInternetConnectionRequiredWarning();

}
