/*
 * Binds a movie's ContentData into the shared HeaderHolder layout. Play shows only for playable
 * movies, and the series button is always hidden. Clicks go out to the page: Play through
 * config.play, and "more" as action 4 on config.listener. The last created or bound holder is kept
 * in the public holder field for outside access.
 */
package app.shared.client.lib.mobile.details.movie;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;

import app.shared.client.lib.mobile.details.HeaderHolder;
import app.shared.client.lib.mobile.details.PresenterConfig;
import app.shared.client.lib.mobile.list.ItemPresenter;

/** The header of a movie page: its facts and synopsis, Play, and "more" (action 4, the full synopsis). */
public class MovieHeaderPresenter extends ItemPresenter<ContentData> {
    public final PresenterConfig config;
    public Holder holder;

    public MovieHeaderPresenter(PresenterConfig config) {
        this.config = config;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        holder = new Holder(HeaderHolder.inflate(parent));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ContentData movie) {
        Holder h = (Holder) viewHolder;
        // A bind can hand over a recycled holder, so holder is refreshed here as well as at
        // creation.
        holder = h;
        // null leaves out the date line that the episode header fills with its air date.
        h.bindText(movie, null);
        h.seriesButton.setVisibility(View.GONE);
        h.playButton.setVisibility(movie.isPlayable() ? View.VISIBLE : View.GONE);
        h.playButton.setOnClickListener(v -> config.play(movie));
        h.moreButton.setOnClickListener(v -> config.listener.onItemAction(4, movie));
    }

    public static class Holder extends HeaderHolder {
        public Holder(View view) {
            super(view);
        }
    }
}
