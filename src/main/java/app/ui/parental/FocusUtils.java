/*
 * Holds one shared view to focus; a focus request does nothing until a view is set, as
 * ParentalBaseDialog.setupContent does.
 */
package app.ui.parental;

import android.view.View;

/** The view a PIN dialog wants focused when its window gets the focus. */
public final class FocusUtils {
    public static View initialFocusView;

    private FocusUtils() {
    }

    public static void requestInitialFocus() {
        if (initialFocusView != null) {
            initialFocusView.requestFocus();
        }
    }
}
