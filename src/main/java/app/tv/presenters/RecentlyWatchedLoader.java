/*
 * An RxJava action that receives the channel found for a Recently Watched card. It writes the
 * channel's number and name, separated by a space, as the card's content text.
 */
package app.tv.presenters;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import app.channel.model.Channel;
import rx.functions.Action1;

/** Fills a Recently Watched channel card from the channel line-up: "<number> <name>". */
public final class RecentlyWatchedLoader implements Action1<Channel> {
    public final RecentlyWatchedPresenter presenter;
    public final DraweeCardView view;
    public final ContentData data;

    public RecentlyWatchedLoader(RecentlyWatchedPresenter presenter, DraweeCardView view, ContentData data) {
        this.presenter = presenter;
        this.view = view;
        this.data = data;
    }

    @Override
    public void call(Channel channel) {
        // A null channel leaves the text the card was bound with; only a found channel overwrites
        // it.
        if (channel != null) {
            view.setContentText(channel.number + " " + channel.name);
        }
    }
}
