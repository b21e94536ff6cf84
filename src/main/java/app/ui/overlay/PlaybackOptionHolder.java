/*
 * Gives the option row binders one accessor per view of a playback option row, so they can fill
 * its title, times, indicators, progress bar, in-home button and logo without knowing the layout.
 */
package app.ui.overlay;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The views of one playback option row (layout playback_option_overlay_row), as the binders fill them. */
public interface PlaybackOptionHolder {
    TextView title();

    TextView getSubtitleView();

    TextView getStartTimeText();

    TextView getDiscontinuityText();

    TextView getRatingIndicator();

    TextView getQualityIndicator();

    ProgressBar getProgressBar();

    /** The in-home-only marker, shown on options that cannot be played where the user is. */
    Button getInHomeButton();

    View getContentLayout();

    ImageView getAssetLogo();
}
