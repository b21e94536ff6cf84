/*
 * An RxJava Func1 that turns an aggregator tile-list response into an Observable of its tile
 * items, first clearing the presenter's loading flag. The flag is cleared on both paths, so when
 * StringUtils.isNotEmpty rejects the items, loading still ends and the stream fails with a
 * DATA_ERROR SimpleException carrying the no-data message. Any input that is not a Tiles object
 * fails at the cast.
 */
package app.data.tile;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import app.playback.resume.StringUtils;
import rx.Observable;

public final class TileListMapper implements rx.functions.Func1<Object, Object> {
    public final TileListPresenter presenter;

    public TileListMapper(TileListPresenter tileListPresenter) {
        this.presenter = tileListPresenter;
    }

    @Override
    public final Object call(Object obj) {
        AggregatorTileListResponse.Tiles tiles = (AggregatorTileListResponse.Tiles) obj;
        this.presenter.isLoading = false;
        if (StringUtils.isNotEmpty(tiles.tile_items)) {
            return Observable.from(tiles.tile_items);
        }
        return Observable.error(new SimpleException(ErrorType.DATA_ERROR, this.presenter.resources.getString(R.string.no_data_error)));
    }
}
