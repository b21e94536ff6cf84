/*
 * Turns an aggregator tile list response into an Observable of its tiles, after replacing each
 * tile's name with a localized dictionary string. An empty tile list becomes an error Observable
 * that carries the localized no-data message.
 */
package app.tile.aggregator;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import app.playback.resume.StringUtils;
import app.util.dictionary.ClientDictionary;

import rx.Observable;
import rx.functions.Func1;

public final class TileNameLocalizer implements Func1<Object, Object> {
    public final AggregatorTileProvider source;

    public TileNameLocalizer(AggregatorTileProvider source) {
        super();
        this.source = source;
    }

    @Override
    public final Object call(Object o)
    {
        AggregatorTileListResponse tileResponse = (AggregatorTileListResponse) o;
        Observable result;
        if (StringUtils.isEmptyList(tileResponse.tiles)) {
            result = Observable.error(new SimpleException(ErrorType.DATA_ERROR,
                    ClientDictionary.getInstance().getString(R.string.no_data_error)));
        } else {
            // Replace each tile name with its localized text, keyed by the normalized name
            for (AggregatorTileListResponse.Tiles tiles : tileResponse.tiles) {
                String tileName = tiles.tile_name;
                // Example: "Kids & Family" lowercases to "kids & family", and every
                // non-alphanumeric character becomes an underscore, giving the key
                // "aggregator_kids___family".
                String key = "aggregator_" + tileName.toLowerCase().replaceAll("[^A-Za-z0-9]", "_");
                // The original name is the default, so a tile with no dictionary entry keeps its
                // name. The tile object is changed in place before it is emitted.
                tiles.tile_name = ClientDictionary.getInstance().getStringOrDefault(key, tileName);
            }
            result = Observable.from(tileResponse.tiles);
        }
        return result;
    }
}
