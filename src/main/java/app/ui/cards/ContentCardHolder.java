/*
 * The card views a binder fills. A getter may return null when a layout lacks that view, which
 * callers such as DetailsBinder check.
 */
package app.ui.cards;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of a content card that {@link ContentItemBinder} fills. */
public interface ContentCardHolder {
    TextView getTitleView();

    TextView getInfoView();

    ImageView getPosterView();

    ImageView getBackdropView();

    ImageView getLogoView();
}
