package app.base.lib.core.util.di.repository;

import rx.Scheduler;

/** Where the search model delivers its merged results (the screen's thread). */
public interface SearchRepository {
    /** The scheduler the results and errors of a search are observed on. */
    Scheduler getScheduler();
}
