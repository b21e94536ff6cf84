/*
 * The single source that Loader subscribes to, once per load call.
 */
package app.client.core.shared.content.data.loader;

import rx.Observable;

/** Fetches a screen's data; {@code forceRefresh} asks for fresh data rather than a cached copy. */
public interface DataLoader<T> {
    Observable<T> load(boolean forceRefresh);
}
