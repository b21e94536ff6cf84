/*
 * A contract for loading aggregator tiles as a stream of single tiles; each implementation chooses
 * the request shape and any caching, and loadTileById asks by tile id instead of by name.
 */
package app.tile.aggregator;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;

import app.channel.model.Channel;
import rx.Observable;

/** Loads aggregator tiles by name or id, each with its name localised. */
public interface TileProvider {
    Observable<AggregatorTileListResponse.Tiles> loadTile(String tileName);

    Observable<AggregatorTileListResponse.Tiles> loadTileById(String tileId);

    /** The tiles of a name for one channel. */
    Observable<AggregatorTileListResponse.Tiles> loadTileFiltered(String tileName, Channel channelFilter);

    /** As loadTile, answered from memory after the first successful load. */
    Observable<AggregatorTileListResponse.Tiles> loadTileCached(String tileName);
}
