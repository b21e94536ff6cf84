/*
 * A ListRow headed by the channel's name, with the given programs adapter as its items and the
 * channel kept on the row.
 */
package app.catchup.rows;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import app.channel.model.Channel;

/** A catch-up row: a channel and its past programs that can still be watched. */
public class GuideRow extends ListRow {
    public final Channel channel;

    public GuideRow(Channel channel, ArrayObjectAdapter programs) {
        super(new HeaderItem(channel.name), programs);
        this.channel = channel;
    }
}
