package app.tv.presenters.lists;

import com.symerex.client.connect.core.datasources.ContentData;

/** A details screen as the cards and headers of its rows see it. */
public interface DetailsCallback {
    /** The content that stands for the item (for an episode, the screen's chosen episode). */
    ContentData resolveEpisode(ContentData data);

    /** The item's content changed. */
    void onItemUpdated(ContentData content);
}
