/*
 * Sets only the poster's content description. When the holder's poster view is null, bind does
 * nothing.
 */
package app.ui.cards;

import com.symerex.client.connect.core.datasources.ContentData;

/** Gives a content card's poster the item's title as its description (read out by accessibility). */
public class DetailsBinder {

    public void bind(ContentCardHolder holder, ContentData content) {
        if (holder.getPosterView() != null) {
            holder.getPosterView().setContentDescription(content.title);
        }
    }
}
