/*
 * Gives binders one accessor per view of a record option row, including its root and HD tag.
 */
package app.ui.overlay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one record option row (layout record_asset_option). */
public interface RecordOptionHolder {
    View rootView();

    TextView title();

    TextView subtitleView();

    TextView ratingView();

    View hdTagView();

    ImageView logoView();
}
