package io.jibble.core.jibbleframework.helpers;

import ce.a1_2;
import ce.h0_2;

public final class CoroutineDispatcherProviderImpl extends CoroutineDispatcherProvider {


    @Override
    public h0_2 getMain() {
        return a1_2.c();
    }

    @Override
    public h0_2 getBackground() {
        return a1_2.b();
    }
}
