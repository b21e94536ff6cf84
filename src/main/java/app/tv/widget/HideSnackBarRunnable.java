/*
 * When run, it sets the held snack bar view to GONE, so the bar is hidden and takes no layout
 * space.
 */
package app.tv.widget;

import android.view.View;

/** Hides the TV snack bar when its time is up. */
public final class HideSnackBarRunnable implements Runnable {
    public final View snackBar;

    public HideSnackBarRunnable(View snackBar) {
        this.snackBar = snackBar;
    }

    @Override
    public void run() {
        snackBar.setVisibility(View.GONE);
    }
}
