/*
 * Generic callback that receives one result of type T through done.
 */
package io.jibble.core.jibbleframework.generic;

public interface SingleResultCallback<T> {
    void done(T obj);
}
