/*
 * Shows a block of episodes inside a single list row, not one list row per episode. It inflates a
 * titled container and fills it by driving the row's EpisodeItemPresenter by hand. Each Row
 * carries its own episode presenter, so one EpisodeRowPresenter can serve blocks drawn
 * differently. The episodes are plain child views rather than RecyclerView rows, so every bind
 * rebuilds all of them.
 */
package app.shared.client.lib.mobile.list.rows.episodes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;

import java.util.List;

import app.shared.client.lib.core.loaders.ContentItem;
import app.shared.client.lib.mobile.details.series.EpisodeItemPresenter;
import app.shared.client.lib.mobile.list.ItemActionListener;
import app.shared.client.lib.mobile.list.ItemPresenter;

/** A titled block of episodes (aired, or upcoming), each shown by the row's episode presenter. */
public class EpisodeRowPresenter extends ItemPresenter<EpisodeRowPresenter.Row> {

    /** The episodes of one block, its title (may be empty), and who shows and hears them. */
    public static class Row {
        public final List<ContentItem> items;
        public final String title;
        public final EpisodeItemPresenter presenter;
        public final ItemActionListener listener;

        public Row(List<ContentItem> items, String title, EpisodeItemPresenter presenter, ItemActionListener listener) {
            this.items = items;
            this.title = title;
            this.presenter = presenter;
            this.listener = listener;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_episode_row, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Row row) {
        TextView title = holder.itemView.findViewById(R.id.episode_row_title);
        title.setText(row.title);
        // A null or empty title hides the heading, so a Row built with "" shows a bare block.
        title.setVisibility(row.title == null || row.title.isEmpty() ? View.GONE : View.VISIBLE);
        LinearLayout container = holder.itemView.findViewById(R.id.episode_row_items);
        // Clearing first keeps a recycled row from stacking old episodes above the new ones.
        container.removeAllViews();
        for (ContentItem item : row.items) {
            // Each bind creates a fresh holder per episode, and none is reused, so the work grows
            // with the block's size.
            RecyclerView.ViewHolder episode = row.presenter.onCreateViewHolder(container);
            row.presenter.onBindViewHolder(episode, item);
            // Added here because EpisodeItemPresenter inflates without attaching.
            container.addView(episode.itemView);
        }
    }
}
