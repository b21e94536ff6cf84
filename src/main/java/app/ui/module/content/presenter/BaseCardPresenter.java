/*
 * bind loads the image when the cell has an image view and the item is not null, then always sets
 * the click through bindContent. Subclasses such as ButtonPresenter skip the image by overriding
 * bind and calling bindContent alone.
 */
package app.ui.module.content.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;

import app.content.util.binding.ContentBinder;
import app.deeplink.DeepLinks;
import app.ui.module.content.ImageHolder;
import app.ui.module.content.grid.ModuleViewHolder;

/**
 * Binds a content item to a module cell: its image, and a click (on the cell's focus view) that
 * opens the item through {@link DeepLinks#navigateToContent}.
 *
 * @param <T> the cell's view holder
 */
public class BaseCardPresenter<T extends RecyclerView.ViewHolder & ImageHolder> {

    public void bind(ContentData content, T cardView, Activity activity, ContentBinder binder) {
        ImageView image = cardView.getImageView();
        if (image != null && content != null) {
            loadImage(content, image);
        }
        bindContent(content, cardView, activity, binder);
    }

    /** Makes the cell open its item when tapped. */
    public void bindContent(ContentData content, T cardView, Activity activity, ContentBinder binder) {
        // For a ModuleViewHolder the click goes on its focus view. Any other holder, or a null
        // focus view, falls back to the whole cell.
        View target = cardView instanceof ModuleViewHolder ? ((ModuleViewHolder) cardView).getFocusView() : null;
        if (target == null) {
            target = cardView.itemView;
        }
        // A null item or activity clears the listener, so a recycled cell does not open an earlier
        // item. Otherwise the tap passes null for the three remaining navigation arguments.
        target.setOnClickListener(content == null || activity == null ? null
                : v -> DeepLinks.navigateToContent(activity, content, null, null, null));
    }

    /** Loads the item's card image into the view. */
    public void loadImage(ContentData content, ImageView image) {
        // The request is sized by the card width and height integer resources, as in
        // ContentImageLoader's card load, but no tag is set on the view.
        FrescoImage.Builder imageLoader = new FrescoImage.Builder(image);
        imageLoader.setContent(content);
        imageLoader.setSize(R.integer.card_width, R.integer.card_height);
        imageLoader.load();
    }
}
