package app.client.core.shared.ui.loader;

/** Told of the results of a {@link Loader}. */
public interface LoaderListener<T> {
    /** Whether the listener already shows content (then a load need not start). */
    boolean hasContent();

    /** A result of the load. */
    void onLoaded(T result);

    /** The load failed. */
    void onLoadFailed(Throwable error);
}
