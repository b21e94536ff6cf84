/*
 * Hands out RxJava schedulers through instance methods, which a subclass can override.
 * getScheduler always returns the I/O scheduler.
 */
package com.symerex.client.connect.core.di.schedulers;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The RxJava schedulers the app runs work on.
 */
public class SchedulerProvider {
    public Scheduler ioScheduler() {
        return Schedulers.io();
    }

    public Scheduler computationScheduler() {
        return Schedulers.computation();
    }

    public Scheduler mainThreadScheduler() {
        return AndroidSchedulers.mainThread();
    }

    /** The scheduler that REST calls and other background work are subscribed on. */
    public Scheduler getScheduler() {
        return ioScheduler();
    }
}
