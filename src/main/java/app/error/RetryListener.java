/*
 * Lets a retry callback be passed wherever an rx Action0 is expected; call simply forwards to
 * onRetry.
 */
package app.error;

import rx.functions.Action0;

/** Retries a failed operation; as an action (a dialog's retry button) it retries. */
public interface RetryListener extends Action0 {
    void onRetry();

    @Override
    default void call() {
        onRetry();
    }
}
