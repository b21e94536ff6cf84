/*
 * Binds a SeriesDetails into the shared header layout through its content. A series has no Play
 * and no back-to-series button here, so both are hidden on every bind, which also covers recycled
 * holders. The only action is "more", sent as action 4 with the series content rather than the
 * SeriesDetails wrapper. Unlike the movie and episode headers, it keeps no reference to its
 * holder.
 */
package app.shared.client.lib.mobile.details.series;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.client.lib.core.loaders.SeriesDetails;
import app.shared.client.lib.mobile.details.HeaderHolder;
import app.shared.client.lib.mobile.details.PresenterConfig;
import app.shared.client.lib.mobile.list.ItemPresenter;

/** The header of a series page: its facts and synopsis, and "more" (action 4, the full synopsis). */
public class SeriesHeaderPresenter extends ItemPresenter<SeriesDetails> {
    public final PresenterConfig config;

    public SeriesHeaderPresenter(PresenterConfig config) {
        this.config = config;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new HeaderHolder(HeaderHolder.inflate(parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, SeriesDetails series) {
        HeaderHolder h = (HeaderHolder) viewHolder;
        // null: no date line, the same as for a movie.
        h.bindText(series.content, null);
        h.playButton.setVisibility(View.GONE);
        h.seriesButton.setVisibility(View.GONE);
        h.moreButton.setOnClickListener(v -> config.listener.onItemAction(4, series.content));
    }
}
