/*
 * Company profile view contract: close, at-least-one usage or device errors, and show or hide the
 * where-did-you-hear question.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.GenericUI;

public interface CompanyProfileUI extends GenericUI {

    void close();

    void showMustSelectAtLeastOneUsages();

    void showMustSelectAtLeastOneDevice();

    void showWhereDidYouHearAboutUsQuestion();

    void hideWhereDidYouHearAboutUsQuestion();
}
