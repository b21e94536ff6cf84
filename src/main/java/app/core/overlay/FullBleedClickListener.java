/*
 * Binds one tile's item and text to a click; the presenter's listener field is read at click time,
 * not copied at construction.
 */
package app.core.overlay;

import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;

/** A click on a full-bleed tile: the presenter's listener is told of the tile's item. */
public class FullBleedClickListener implements View.OnClickListener {
    public final FullBleedOverlayPresenter presenter;
    public final ContentData item;
    public final String subtitle;

    public FullBleedClickListener(FullBleedOverlayPresenter presenter, ContentData item, String subtitle) {
        this.presenter = presenter;
        this.item = item;
        this.subtitle = subtitle;
    }

    @Override
    public void onClick(View v) {
        // The subtitle given at construction goes in as the networkName argument of
        // onContentSelected.
        presenter.listener.onContentSelected(item, subtitle);
    }
}
