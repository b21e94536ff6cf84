/*
 * A task that asks one view for a fresh measure and layout pass while holding a given lock, so the
 * request never overlaps other code synchronized on that object.
 */
package app.client.core.engine;

import android.view.View;

/** Run on the main thread after a view mode change: the view is measured and laid out again for the new mode. */
public final class ViewModeUpdater implements Runnable {
    private final View view;
    private final Object lock;

    public ViewModeUpdater(View view, Object lock) {
        this.view = view;
        this.lock = lock;
    }

    @Override
    public void run() {
        synchronized (lock) {
            view.requestLayout();
        }
    }
}
