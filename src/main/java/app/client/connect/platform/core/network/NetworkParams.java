/*
 * Tags a tile click with its network before the base listener handles it. Construction fixes the
 * referrer category to in-app. Each click writes the network into the shared logger's navigation
 * info first.
 */
package app.client.connect.platform.core.network;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;

import app.content.click.TileClickListener;
import app.content.util.logging.Logger;
import app.recording.ui.ContentActionHandler;

/**
 * The details click of a module page's inline overlay: the referrer is the app itself, and the
 * network whose page the tile was on (none off a network page) is logged as the catalogue section.
 */
public class NetworkParams extends TileClickListener {
    public final String networkId;

    public NetworkParams(String networkId) {
        super(ContentInfo.ReferrerCategoryType.IN_APP.mValue);
        this.networkId = networkId;
    }

    @Override
    public void onTileClicked(ContentData content, ContentActionHandler actions) {
        // A null network leaves whatever catalogue section an earlier click stored.
        if (networkId != null) {
            Logger.getInstance().navigationInfo.CatalogSection = networkId;
        }
        super.onTileClicked(content, actions);
    }
}
