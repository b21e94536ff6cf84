/*
 * An aggregator tile provider built with a null layout setting, so every request by name is sent
 * without one; fetchTiles is simply loadTile, localization included.
 */
package app.tile.aggregator;

import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;

import rx.Observable;

/** Tiles in the aggregator's default layout, used when Promotizr is off. */
public class FallbackTileProvider extends AggregatorTileProvider {
    public FallbackTileProvider(AggregatorAPI api) {
        super(api, null);
    }

    /** The tiles of a name (e.g. "avatar-images"). */
    public Observable<AggregatorTileListResponse.Tiles> fetchTiles(String tileName) {
        return loadTile(tileName);
    }
}
