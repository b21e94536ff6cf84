/*
 * Sends focus to the overlay button when this view gains focus while the catch-up overlay is not
 * visible.
 */
package e.a.a.a.a.guide;

import android.view.View;

/** In catch-up, focus moving right off the rows opens the catch-up overlay (its Live button). */
public class NavFocusListener implements View.OnFocusChangeListener {
    public final FullGuideFragment fragment;

    public NavFocusListener(FullGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus is ignored, and so is gaining focus while the overlay is already visible,
        // so focus is not pulled away repeatedly.
        if (hasFocus && !fragment.isViewVisible(fragment.catchupOverlay)) {
            fragment.focusOverlayButton();
        }
    }
}
