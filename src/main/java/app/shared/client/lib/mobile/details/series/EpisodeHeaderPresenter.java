/*
 * Binds the episode inside a ContentItem into the shared HeaderHolder. It reuses
 * EpisodeItemPresenter's air-date text and upcoming test, so the header and the season list agree
 * on both. Play is hidden while the episode has not aired, and the series button appears only when
 * the episode names its series. Every click goes to the page: Play through config.play, and "more"
 * and series as actions 4 and 1 on config.listener. holder tracks the latest created or bound
 * holder.
 */
package app.shared.client.lib.mobile.details.series;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;

import app.shared.client.lib.core.loaders.ContentItem;
import app.shared.client.lib.mobile.details.HeaderHolder;
import app.shared.client.lib.mobile.details.PresenterConfig;
import app.shared.client.lib.mobile.list.ItemPresenter;

/**
 * The header of an episode: its facts (air date) and synopsis, Play (inline) while it can be
 * played, "more" (action 4) and back to its series (action 1).
 */
public class EpisodeHeaderPresenter extends ItemPresenter<ContentItem> {
    public final PresenterConfig config;
    public Holder holder;

    public EpisodeHeaderPresenter(PresenterConfig config) {
        this.config = config;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        holder = new Holder(HeaderHolder.inflate(parent));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ContentItem item) {
        Holder h = (Holder) viewHolder;
        holder = h;
        ContentData episode = item.content;
        // airDate returns null when the episode has no program or no positive start time, the same
        // input a movie header passes.
        h.bindText(episode, EpisodeItemPresenter.airDate(h.itemView.getContext(), episode));
        // Example: a start_time 100 seconds after now is upcoming, so Play is hidden. An episode
        // without program data counts as playable.
        boolean playable = !EpisodeItemPresenter.isUpcoming(episode);
        h.playButton.setVisibility(playable ? View.VISIBLE : View.GONE);
        h.playButton.setOnClickListener(v -> config.play(episode));
        h.moreButton.setOnClickListener(v -> config.listener.onItemAction(4, episode));
        // A recycled holder may come from an episode with a series, so visibility is set on every
        // bind, both ways.
        h.seriesButton.setVisibility(episode.series != null ? View.VISIBLE : View.GONE);
        h.seriesButton.setOnClickListener(v -> config.listener.onItemAction(1, episode));
    }

    public static class Holder extends HeaderHolder {
        public Holder(View view) {
            super(view);
        }
    }
}
