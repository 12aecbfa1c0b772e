/*
 * Production implementation: the main dispatcher for UI work, and the shared IO pool for
 * background work.
 */
package io.jibble.core.jibbleframework.helpers;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutineDispatcherProviderImpl extends CoroutineDispatcherProvider {


    @Override
    public CoroutineDispatcher getMain() {
        return Dispatchers.getMain();
    }

    @Override
    public CoroutineDispatcher getBackground() {
        // The IO pool is sized for blocking calls such as disk and network access.
        return Dispatchers.getIO();
    }
}
