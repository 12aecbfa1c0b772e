/*
 * Relays a request for the next page to an optional LoadListener; with no listener set,
 * loadNextPage does nothing.
 */
package io.jibble.core.jibbleframework.presenters;

public class LoadingPresenter {

    public LoadListener listener;

    public interface LoadListener {
        void loadNext();
    }

    public void loadNextPage() {
        if (listener != null) {
            listener.loadNext();
        }
    }

    public LoadingPresenter(LoadListener listener) {
        this.listener = listener;
    }
}
