/*
 * Finishes the filter list's slide-out animation. At its end the filters overlay is removed and
 * the buttons overlay is shown with the Filter button focused. The start and repeat callbacks do
 * nothing.
 */
package e.a.a.a.a.guide;

import android.view.View;
import android.view.animation.Animation;

import com.symerex.client.connect.tv.live.TransitionOverlayLayout;

/** When the filter list has slid out, the overlay's buttons show again with Filter focused. */
public class SlideAnimationListener implements Animation.AnimationListener {
    public final TransitionOverlayLayout overlay;

    public SlideAnimationListener(TransitionOverlayLayout overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This runs at the end, not the start, so the filter list stays visible while it slides.
        // GONE also frees its space for the buttons.
        overlay.filtersOverlay.setVisibility(View.GONE);
        overlay.buttonsOverlay.setVisibility(View.VISIBLE);
        // Focus is requested only after the buttons overlay is VISIBLE, since a hidden view cannot
        // take focus.
        overlay.buttonFilter.requestFocus();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
