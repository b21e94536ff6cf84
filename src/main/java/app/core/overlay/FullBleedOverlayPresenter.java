/*
 * Fills a FullBleedHolder's text views and network logo from one content item; the listener is
 * only held here, for click handlers such as FullBleedClickListener to read.
 */
package app.core.overlay;

import android.view.View;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;

import app.core.fullbleed.FullBleedActionListener;
import app.core.fullbleed.FullBleedHolder;

/**
 * The text over a full-bleed tile's wallpaper: the title, the description, on a featured row the
 * item's subtitle, and the item's network by logo and name.
 */
public class FullBleedOverlayPresenter {
    public static final String TAG = "FullBleedOverlayPresenter";
    public final FullBleedActionListener listener;
    /** Shown while a wallpaper loads. */
    public final int placeholder = R.drawable.placeholder_landscape;

    public FullBleedOverlayPresenter(FullBleedActionListener listener) {
        this.listener = listener;
    }

    /**
     * featured affects only the tertiary line: a non-featured row passes null there, so setText
     * hides that line.
     */
    public void bind(FullBleedHolder holder, ContentData item, boolean featured) {
        setText(holder.primaryTextView(), item.getDisplayName());
        setText(holder.secondaryTextView(), item.description);
        setText(holder.tertiaryTextView(), featured ? item.subtitle : null);
        setText(holder.networkTextView(), item.networkTitle);
        // The logo loads only when the holder has a logo view; its image url is item.url, shown
        // with the LOGO aspect.
        if (holder.networkLogoView() != null) {
            FrescoImage.Builder logo = new FrescoImage.Builder(holder.networkLogoView());
            logo.imageUrl = item.url;
            logo.aspect = FrescoImage.ImageAspect.LOGO;
            logo.load();
        }
    }

    /**
     * Null views are skipped so a holder may omit any line; null or empty text sets GONE, so the
     * line takes no space, and any other text sets VISIBLE.
     */
    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
