/*
 * Creates dynamic proxies for any interface that log each invoked method's name into the shared
 * calls list, so a test can check which calls a presenter made and in what order.
 */
package io.jibble.androidclient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** A UI interface that records the names of the calls a presenter makes on it. */
public final class RecordingUI {

    public final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            Class<?> returns = method.getReturnType();
            return returns == boolean.class ? Boolean.FALSE : returns.isPrimitive() && returns != void.class ? 0 : null;
        });
    }

    /**
     * Scans from the newest call backwards; for example, calls [showA, hideB, showC] with prefix
     * "show" give showC, and no match gives null.
     */
    public String last(String prefix) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(prefix)) {
                return calls.get(i);
            }
        }
        return null;
    }
}
