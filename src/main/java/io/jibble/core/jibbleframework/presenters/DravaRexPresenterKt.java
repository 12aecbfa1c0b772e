/*
 * Holds a single private constant that caps a small list at 15 entries.
 */
package io.jibble.core.jibbleframework.presenters;

public final class DravaRexPresenterKt {

    private static final int MaxSmallListLength = 15;

}
