/*
 * channelId is copied once from the content at construction and does not follow later changes;
 * nextContent stays null until assigned.
 */
package app.model;

import com.symerex.client.connect.core.datasources.ContentData;

/** A content card's item: the content, the next airing of it (if any) and the channel it is on. */
public class SeriesItem implements app.client.core.tv.common.rows.ScreenItem {
    public final ContentData content;
    public ContentData nextContent;
    public String channelId;

    public SeriesItem(ContentData content) {
        this.content = content;
        this.channelId = content.getChannelId();
    }
}
