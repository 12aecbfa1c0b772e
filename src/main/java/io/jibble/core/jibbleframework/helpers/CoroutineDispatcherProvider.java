/*
 * Abstraction over coroutine dispatchers, so callers never name `Dispatchers` directly.
 */
package io.jibble.core.jibbleframework.helpers;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class CoroutineDispatcherProvider {
    public abstract CoroutineDispatcher getMain();

    public abstract CoroutineDispatcher getBackground();
}
