/*
 * Final class with two static entry points matching the before-change and on-change TextWatcher
 * callbacks, each taking a TextChangedListener and the change details.
 */
package io.jibble.core.jibbleframework.generic;

public final class TextChangedHelper {

    // Intentionally does nothing.
    public static void notifyBeforeTextChanged(TextChangedListener listener, CharSequence s, int start, int count, int after) {
    }

    // Intentionally does nothing.
    public static void notifyTextChanged(TextChangedListener listener, CharSequence s, int start, int before, int count) {
    }
}
