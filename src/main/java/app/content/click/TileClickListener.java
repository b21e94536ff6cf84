/*
 * Stores the referrer on the shared logger's content info before asking the action handler to open
 * the tile's details, so the referrer is already set when the details open.
 */
package app.content.click;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content.util.logging.Logger;
import app.recording.ui.ContentActionHandler;

/** Opens the details of a tile chosen from its inline overlay, noting the screen it came from (the referrer). */
public class TileClickListener {
    public final String referrer;

    public TileClickListener(String referrer) {
        this.referrer = referrer;
    }

    public void onTileClicked(ContentData content, ContentActionHandler actions) {
        Logger.getInstance().contentInfo.ReferrerCategory = referrer;
        actions.openDetails(content);
    }
}
