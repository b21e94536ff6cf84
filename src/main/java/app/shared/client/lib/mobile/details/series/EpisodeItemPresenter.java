/*
 * Draws one episode row and holds the air-time rules that the episode header also uses.
 * program.start_time is treated as seconds: airDate multiplies it by 1000 for java.util.Date, and
 * isUpcoming compares it directly with ApiEnvironment.now(). Taps report action 2 through the
 * public listener, which the owner sets after construction.
 */
package app.shared.client.lib.mobile.details.series;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import java.text.DateFormat;
import java.util.Date;

import app.env.ApiEnvironment;
import app.shared.client.lib.core.loaders.ContentItem;
import app.shared.client.lib.mobile.list.ItemActionListener;
import app.shared.client.lib.mobile.list.ItemPresenter;

/** One episode of a season list: title, air date and synopsis; a tap opens it in the header (action 2). */
public class EpisodeItemPresenter extends ItemPresenter<ContentItem> {
    public ItemActionListener listener;

    /** Whether the episode has not aired yet. */
    public static boolean isUpcoming(ContentData episode) {
        // The comparison is strictly greater, so an episode starting exactly now counts as aired.
        // Missing program data means not upcoming.
        return episode.program != null && episode.program.start_time > ApiEnvironment.now();
    }

    /** "Aired <date>" or "Airs <date>", or null without an air time. */
    public static String airDate(Context context, ContentData episode) {
        // A zero or negative start time is treated as unknown, and there is no date text.
        if (episode.program == null || episode.program.start_time <= 0) {
            return null;
        }
        // Example: a start_time of 1,000,000 seconds becomes 1,000,000,000 ms. The medium style
        // follows the device's default locale.
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(episode.program.start_time * 1000L));
        // Both string resources take the formatted date as their single format argument.
        return context.getString(isUpcoming(episode) ? R.string.details_airs : R.string.details_aired, date);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The view is inflated against parent but not attached. EpisodeRowPresenter adds it to its
        // own container.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_episode_item, parent, false);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ContentItem item) {
        ContentData episode = item.content;
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.episode_title)).setText(episode.title != null ? episode.title : episode.name);
        String date = airDate(view.getContext(), episode);
        TextView meta = view.findViewById(R.id.episode_meta);
        // The text is cleared as well as hidden, so a recycled row never keeps an earlier date.
        meta.setText(date != null ? date : "");
        meta.setVisibility(date != null ? View.VISIBLE : View.GONE);
        TextView description = view.findViewById(R.id.episode_description);
        // A missing synopsis becomes empty text, so reused views drop the previous episode's text.
        description.setText(episode.description != null ? episode.description : "");
        // listener is read at click time, so a listener set after binding still gets the tap. With
        // none, the tap does nothing.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemAction(2, episode);
            }
        });
    }
}
