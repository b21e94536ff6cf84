/*
 * Starts image loads for a content card through the FrescoImage builder and tags each view it
 * loads, which isLoaded then reads. The card and fallback loaders return false without touching
 * the view when the view is null or the needed url is missing, so a caller can try the next
 * source.
 */
package app.ui.cards;

import android.content.Context;
import android.widget.ImageView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;

/**
 * Loads a content card's images: the card image (the item's own url), the fallback (its
 * channel's logo) and the backdrop. A load is started only when the item has that image.
 */
public class ContentImageLoader {
    public final Context context;

    public ContentImageLoader(Context context) {
        this.context = context;
    }

    /** Whether the view already shows this card's image (set by an earlier load). */
    public boolean isLoaded(ImageView view) {
        // Only the tag's presence is checked, not which url it holds.
        return view != null && view.getTag(R.id.content_image_loaded) != null;
    }

    public boolean loadCardImage(ImageView view, ContentData content) {
        // An empty url counts the same as none, and the method returns false.
        if (view == null || content.url == null || content.url.isEmpty()) {
            return false;
        }
        // The request is sized by the card width and height integer resources. The tag is set as
        // soon as the load starts, not when it finishes.
        new FrescoImage.Builder(view).setContent(content).setSize(R.integer.card_width, R.integer.card_height).load();
        view.setTag(R.id.content_image_loaded, content.url);
        return true;
    }

    public boolean loadFallbackImage(ImageView view, ContentData content) {
        if (view == null || content.channel == null || content.channel.logo == null || content.channel.logo.isEmpty()) {
            return false;
        }
        // Loads the item's "thumbnail" source at the logo size resources; the tag records the
        // channel's logo url.
        new FrescoImage.Builder(view).setSource(content, "thumbnail", true).setSize(R.integer.logo_width, R.integer.logo_height).load();
        view.setTag(R.id.content_image_loaded, content.channel.logo);
        return true;
    }

    /** Shows the backdrop placeholder: the item has no image of its own. */
    public void loadBackdrop(ImageView view, ContentData content) {
        if (view != null) {
            view.setImageResource(R.drawable.module_placeholder);
        }
    }
}
