/*
 * A module layout delegate that inflates list cells. It binds each item by wrapping it in a
 * SeriesItem for the shared ContentItemBinder, then sets a tap that opens the item by deep link.
 * Its grid uses the list span count resource in place of the card one.
 */
package app.ui.module.content.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import app.content.util.binding.ContentBinder;
import app.deeplink.DeepLinks;
import app.model.SeriesItem;
import app.ui.cards.ContentCardHolder;
import app.ui.cards.ContentItemBinder;
import app.ui.module.BaseModuleDelegate;

/**
 * Module cells laid out as a list ("list" layout): each a content card (title, info line with
 * genre, rating and recording icon, poster, channel logo) filled by {@link ContentItemBinder}; a
 * tap opens the item.
 */
public class ContentListAdapter extends BaseModuleDelegate<ContentData, ContentListAdapter.CardHolder> {
    /**
     * One binder instance serves every cell this delegate binds.
     */
    public final ContentItemBinder binder = new ContentItemBinder();

    @Override
    public void bind(ContentData module, CardHolder holder, Activity activity, ContentBinder d) {
        // The item is wrapped again on each bind, and the binder reaches the cell's views through
        // the ContentCardHolder getters below.
        binder.bind(holder, new SeriesItem(module));
        // The lambda captures this bind's item, so each rebind replaces the earlier item's tap.
        // With no activity, the listener is cleared.
        holder.itemView.setOnClickListener(activity == null ? null
                : v -> DeepLinks.navigateToContent(activity, module, null, null, null));
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.module_list_item, parent, false));
    }

    @Override
    public int spanCountRes() {
        // ModuleRowDelegate reads this as the span count unless the module is full bleed.
        return R.integer.module_item_list_spancount;
    }

    /** The views of a list cell. */
    public static class CardHolder extends RecyclerView.ViewHolder implements ContentCardHolder {
        public final TextView title;
        public final TextView info;
        public final ImageView poster;
        public final ImageView backdrop;
        public final ImageView logo;

        /**
         * findViewById gives null for an id the layout lacks, and the getters pass that null on;
         * the image loader and DetailsBinder check for it.
         */
        public CardHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.cell_txt_title);
            info = itemView.findViewById(R.id.cell_txt_info);
            poster = itemView.findViewById(R.id.cell_thumb);
            backdrop = itemView.findViewById(R.id.cell_backdrop);
            logo = itemView.findViewById(R.id.cell_logo);
        }

        @Override
        public TextView getTitleView() {
            return title;
        }

        @Override
        public TextView getInfoView() {
            return info;
        }

        @Override
        public ImageView getPosterView() {
            return poster;
        }

        @Override
        public ImageView getBackdropView() {
            return backdrop;
        }

        @Override
        public ImageView getLogoView() {
            return logo;
        }
    }
}
