/*
 * Wraps a ContentData as a ScreenItem so episodes can sit in TV list adapters. Its active flag is
 * mutable, so the list can flip it without rebuilding the item.
 */
package app.tv.presenters;

import com.symerex.client.connect.core.datasources.ContentData;

/** An episode (or recording) as a row of a TV list; {@code active} marks the one playing or chosen. */
public class EpisodeItem implements app.client.core.tv.common.rows.ScreenItem {
    public ContentData contentData;
    public boolean active;

    public EpisodeItem(ContentData contentData) {
        this(contentData, false);
    }

    public EpisodeItem(ContentData contentData, boolean active) {
        this.contentData = contentData;
        this.active = active;
    }
}
