/*
 * Chooses a tile provider once, at construction, and forwards every load call to it. When the
 * pref_config_promotizr preference is true it uses an AggregatorTileProvider configured with the
 * stored setting string; otherwise it uses a FallbackTileProvider over the same API. The choice is
 * fixed for the object's lifetime, so a later preference change needs a new instance.
 */
package app.tile.aggregator;

import android.content.Context;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;

import app.playback.resume.StringUtils;
import app.content.util.PreferenceStore;
import app.channel.model.Channel;

import rx.Observable;

/**
 * Obtains Tiles from an {@link AggregatorAPI} instance, employing additional logic to apply Promotizr settings.
 */
public class TileRepository implements TileProvider {

    public final AggregatorTileProvider primary;
    public TileProvider delegate;

    public TileRepository(Context context, AggregatorAPI aggregatorAPI) {

        Boolean promotizrEnabled = PreferenceStore.getBoolean(R.string.pref_config_promotizr);
        // Boolean.TRUE.equals treats a missing (null) preference as false.
        boolean cacheAgingPredicate = Boolean.TRUE.equals(promotizrEnabled);
        String setting = PreferenceStore.getString(R.string.pref_promotizr_setting);
        // An empty stored setting is replaced by the default string resource.
        if (StringUtils.isEmpty(setting)) {
            String promotizrDefault = context.getString(R.string.pref_promotizr_default);
            setting = promotizrDefault;
        }

        // The primary provider is built in both cases and kept in a public field, even when the
        // fallback serves requests.
        primary = new AggregatorTileProvider(aggregatorAPI, setting);
        if (cacheAgingPredicate) {
            delegate = primary;
        } else {
            FallbackTileProvider fallback = new FallbackTileProvider(aggregatorAPI);
            delegate = fallback;
        }
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> loadTile(
            String tileName) {
        // Each load method only delegates, so results, errors and caching all come from the
        // provider chosen in the constructor.
        Observable<AggregatorTileListResponse.Tiles> tile = delegate.loadTile(tileName);
        return tile;
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> loadTileById(String tileId) {
        Observable<AggregatorTileListResponse.Tiles> response = delegate.loadTileById(tileId);
        return response;
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> loadTileFiltered(String tileName, Channel channelFilter) {
        Observable<AggregatorTileListResponse.Tiles> response = delegate.loadTileFiltered(tileName, channelFilter);
        return response;
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> loadTileCached(String tileName) {
        Observable<AggregatorTileListResponse.Tiles> response = delegate.loadTileCached(tileName);
        return response;
    }

}
