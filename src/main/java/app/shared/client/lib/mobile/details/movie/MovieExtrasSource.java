/*
 * Wraps the presenter's extras call as a Callable so that RxJava can run it on whatever scheduler
 * the subscriber picks.
 */
package app.shared.client.lib.mobile.details.movie;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;
import java.util.concurrent.Callable;

/** Loads the extras of the presenter's movie (on the caller's thread). */
public class MovieExtrasSource implements Callable<List<ContentData>> {
    public final MovieDetailsPresenter presenter;

    public MovieExtrasSource(MovieDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public List<ContentData> call() {
        // presenter.loader is read each time call runs, not when the source is built.
        return presenter.loader.loadExtras();
    }
}
