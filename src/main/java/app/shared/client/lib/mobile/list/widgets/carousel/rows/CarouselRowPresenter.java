/*
 * Binds a CarouselRowModel into a strip of cards, inflating one per item on every bind. What a tap
 * does is decided at tap time. A playable row with config set plays the item through config.play.
 * Otherwise the item opens through deep-link navigation, but only from an Activity context. config
 * is public and assigned after construction, so a playable row without it falls back to opening
 * details.
 */
package app.shared.client.lib.mobile.list.widgets.carousel.rows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import app.deeplink.DeepLinks;
import app.shared.client.lib.core.feeds.items.CarouselRowModel;
import app.shared.client.lib.mobile.details.PresenterConfig;
import app.shared.client.lib.mobile.list.ItemPresenter;

/**
 * A titled row of content cards. A card opens its item's details, or, for a row of playable
 * items (a movie's extras), plays it in the page's player.
 */
public class CarouselRowPresenter<T> extends ItemPresenter<CarouselRowModel> {
    public final boolean playable;
    /** The page's presenters' config, used to play the items of a playable row. */
    public PresenterConfig config;

    public CarouselRowPresenter(boolean playable) {
        this.playable = playable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_carousel_row, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, CarouselRowModel row) {
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.carousel_title)).setText(row.title);
        LinearLayout cards = view.findViewById(R.id.carousel_items);
        // Cleared so that a recycled row shows only this row's cards.
        cards.removeAllViews();
        for (ContentData item : row.items) {
            View card = LayoutInflater.from(view.getContext()).inflate(R.layout.details_carousel_card, cards, false);
            ((TextView) card.findViewById(R.id.card_title)).setText(item.title != null ? item.title : item.name);
            // Each lambda captures its own item, so a tap acts on that card's item.
            card.setOnClickListener(v -> open(v, item));
            cards.addView(card);
        }
    }

    private void open(View card, ContentData item) {
        // Example: playable true with a null config opens the details page instead of playing.
        if (playable && config != null) {
            config.play(item);
        } else if (card.getContext() instanceof Activity) {
            // A card whose context is not an Activity makes the tap do nothing.
            DeepLinks.navigateToContent((Activity) card.getContext(), item, null, null, null);
        }
    }
}
