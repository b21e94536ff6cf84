/*
 * Bundles the details page and its optional item listener for the row presenters; play goes
 * through the page's play, so a program airing on a channel gets the options dialog first.
 */
package app.shared.client.lib.mobile.details;

import com.symerex.client.connect.core.datasources.ContentData;

import app.shared.client.lib.mobile.list.ItemActionListener;

/** What the header and row presenters of a details page act through: its listener and its player. */
public class PresenterConfig {
    public final DetailsActivity activity;
    public final ItemActionListener listener;

    public PresenterConfig(DetailsActivity activity, ItemActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Plays the item in the page's player. */
    public void play(ContentData content) {
        activity.play(content);
    }
}
