/*
 * Each load call cancels the previous subscription before subscribing to a new one, so only the
 * latest load can reach the listener.
 */
package app.client.core.shared.ui.loader;

import app.client.core.shared.content.data.loader.DataLoader;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Runs the loads of a {@link DataLoader} one at a time and hands the results, on the main
 * thread, to its listener; {@link #activeRequest} is set while a load runs.
 */
public class Loader<T> {
    public final DataLoader<T> dataLoader;
    public LoaderListener<T> listener;
    public Subscription activeRequest;

    public Loader(DataLoader<T> dataLoader) {
        this.dataLoader = dataLoader;
    }

    /** Starts a load, cancelling the one that runs. */
    public void load(boolean forceRefresh) {
        cancel();
        activeRequest = dataLoader.load(forceRefresh)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> activeRequest = null)
                .subscribe(result -> {
                    // Without a listener, results and errors are dropped; the listener is read at
                    // delivery time, so it can be set after the load starts.
                    if (listener != null) {
                        listener.onLoaded(result);
                    }
                }, error -> {
                    if (listener != null) {
                        listener.onLoadFailed(error);
                    }
                });
    }

    /** Stops the running load, if any. */
    public void cancel() {
        if (activeRequest != null) {
            // After unsubscribing, the listener receives neither a result nor an error from that
            // load.
            activeRequest.unsubscribe();
            activeRequest = null;
        }
    }
}
