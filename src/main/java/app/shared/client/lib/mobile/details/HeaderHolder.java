/*
 * Holds the header views found in the details_header layout and fills its text parts from one
 * item. bindText builds the facts line from whichever pieces the item has; images and buttons
 * other than more are not bound here.
 */
package app.shared.client.lib.mobile.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

/** The views of a details header: images, info panel, title, facts, synopsis and its buttons. */
public class HeaderHolder extends RecyclerView.ViewHolder {
    public final ImageView wallpaper;
    public final ImageView landscapeImage;
    public final View infoPanel;
    public final TextView title;
    public final TextView meta;
    public final TextView description;
    public final Button moreButton;
    public final Button playButton;
    public final Button seriesButton;

    public HeaderHolder(View view) {
        super(view);
        wallpaper = view.findViewById(R.id.header_wallpaper);
        landscapeImage = view.findViewById(R.id.header_landscape_image);
        infoPanel = view.findViewById(R.id.header_info_panel);
        title = view.findViewById(R.id.header_title);
        meta = view.findViewById(R.id.header_meta);
        description = view.findViewById(R.id.header_description);
        moreButton = view.findViewById(R.id.header_more);
        playButton = view.findViewById(R.id.header_play);
        seriesButton = view.findViewById(R.id.header_series);
    }

    public static View inflate(ViewGroup parent) {
        // Passes false for attach so the RecyclerView adds the row itself, while parent still
        // supplies the layout parameters.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.details_header, parent, false);
    }

    /** Title, facts (genres, rating, length) and synopsis of the item; the "more" button only with a synopsis. */
    public void bindText(ContentData content, String extraFact) {
        title.setText(content.title != null ? content.title : content.name);
        List<String> facts = new ArrayList<>();
        // Movie genres come first; a series' genres are used only when the item has no vod part.
        List<String> genres = content.vod != null ? content.vod.genre_list : content.series != null ? content.series.genre_list : null;
        if (genres != null && !genres.isEmpty()) {
            facts.add(android.text.TextUtils.join(", ", genres));
        }
        String rating = app.display.metadata.MetadataFormatter.rating(content);
        if (rating != null) {
            facts.add(rating);
        }
        if (extraFact != null) {
            facts.add(extraFact);
        }
        if (content.duration != null && content.duration > 0) {
            // Integer division by 60 gives the minutes shown: 5430 gives 90, and 59 gives 0.
            facts.add(itemView.getContext().getString(R.string.details_minutes, content.duration / 60));
        }
        // Missing facts are skipped, so no empty separators appear: genres Drama and Crime with
        // rating 12 give "Drama, Crime · 12".
        meta.setText(android.text.TextUtils.join(" · ", facts));
        boolean hasDescription = content.description != null && !content.description.isEmpty();
        // Text is cleared as well as hidden, so a reused row never keeps an earlier item's
        // synopsis.
        description.setText(hasDescription ? content.description : "");
        description.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
    }
}
