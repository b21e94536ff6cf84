/*
 * Giving the search repository the main-thread scheduler lets subscribers to the results update
 * views without switching threads.
 */
package app.content.util.di.search;

import app.base.lib.core.util.di.repository.SearchRepository;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

/** The search set-up of the screens: results are delivered on the main (UI) thread. */
public class SearchConfig implements SearchRepository {
    @Override
    public Scheduler getScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
