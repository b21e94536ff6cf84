/*
 * Lets FullBleedOverlayPresenter fill a tile without knowing its layout; the presenter skips any
 * text or logo getter that returns null.
 */
package app.core.fullbleed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of a full-bleed tile: its container, wallpaper, three text lines and its network. */
public interface FullBleedHolder {
    View rootView();

    View containerView();

    ImageView wallpaperView();

    TextView primaryTextView();

    TextView secondaryTextView();

    TextView tertiaryTextView();

    ImageView networkLogoView();

    TextView networkTextView();
}
