/*
 * Gives a binder one accessor per view of a details panel, so the same binding code fills any
 * layout that implements these accessors.
 */
package app.ui.overlay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of a content details panel that ContentDetailBinder fills. */
public interface DetailViewHolder {
    TextView titleView();

    TextView episodeView();

    TextView genreView();

    TextView descriptionView();

    TextView roleLabelView();

    TextView extraView();

    View castContainer();

    TextView castView();

    ImageView logoView();
}
