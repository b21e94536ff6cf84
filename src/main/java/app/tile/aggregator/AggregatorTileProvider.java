/*
 * Fetches tile lists from the aggregator API and flattens each response into single tiles through
 * TileNameLocalizer. Lookups by name always pass the stored layout setting. The filtered form adds
 * a channel id, and the cached form keeps each name's full list in memory after its first complete
 * load.
 */
package app.tile.aggregator;

import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.channel.model.Channel;
import rx.Observable;

/**
 * Tiles from the {@link AggregatorAPI}, laid out by a Promotizr setting; every response goes
 * through {@link TileNameLocalizer}.
 */
public class AggregatorTileProvider implements TileProvider {
    public final AggregatorAPI api;
    public final String promotizrSetting;
    /**
     * Keyed by tile name and filled only by loadTileCached. It is never cleared, so a name is
     * requested again only while no load of it has completed.
     */
    private final Map<String, List<AggregatorTileListResponse.Tiles>> cache = new ConcurrentHashMap<>();

    public AggregatorTileProvider(AggregatorAPI api, String promotizrSetting) {
        this.api = api;
        this.promotizrSetting = promotizrSetting;
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> loadTile(String tileName) {
        return localize(api.getTiles(tileName, promotizrSetting, null));
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> loadTileById(String tileId) {
        return localize(api.getTileById(tileId));
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> loadTileFiltered(String tileName, Channel channelFilter) {
        // A null channel sends null as the filter, which is the same request as loadTile.
        return localize(api.getTiles(tileName, promotizrSetting, channelFilter == null ? null : channelFilter.id));
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> loadTileCached(String tileName) {
        List<AggregatorTileListResponse.Tiles> cached = cache.get(tileName);
        if (cached != null) {
            return Observable.from(cached);
        }
        // toList waits for the whole stream, so a failed or unfinished load caches nothing; the
        // collected list is then emitted again tile by tile.
        return loadTile(tileName).toList().doOnNext(tiles -> cache.put(tileName, tiles)).concatMap(Observable::from);
    }

    @SuppressWarnings("unchecked")
    private Observable<AggregatorTileListResponse.Tiles> localize(Observable<AggregatorTileListResponse> response) {
        return response.flatMap(r -> (Observable<AggregatorTileListResponse.Tiles>) new TileNameLocalizer(this).call(r));
    }
}
