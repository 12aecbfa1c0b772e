package io.jibble.core.jibbleframework.helpers;

import ce.h0_2;

/**
 * Supplies the dispatchers, so tests can substitute their own.
 */
public abstract class CoroutineDispatcherProvider {
    public abstract h0_2 getMain();

    public abstract h0_2 getBackground();
}
