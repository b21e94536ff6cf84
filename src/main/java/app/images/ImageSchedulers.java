/*
 * Keeps one shared rx scheduler for image work: rx's io scheduler, so every user of IO runs on the
 * same pool.
 */
package app.images;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/** Schedulers of image work. */
public final class ImageSchedulers {
    private ImageSchedulers() {
    }

    /** Image fetches and decodes. */
    public static final Scheduler IO = Schedulers.io();
}
