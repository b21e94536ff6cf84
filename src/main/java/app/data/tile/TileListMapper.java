package app.data.tile;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import app.playback.resume.StringUtils;
import j0.u;

/**
 * Maps a tile response to a stream of its items, or to an error stream when there are none.
 */
public final class TileListMapper implements j0.j0.f {
    public final TileListPresenter presenter;

    public TileListMapper(TileListPresenter tileListPresenter) {
        this.presenter = tileListPresenter;
    }

    @Override
    public final Object call(Object obj) {
        AggregatorTileListResponse.Tiles tiles = (AggregatorTileListResponse.Tiles) obj;
        // Loading is cleared before branching so both the data and the error path end the loading
        // state.
        this.presenter.isLoading = false;
        if (StringUtils.isNotEmpty(tiles.tile_items)) {
            return u.w(tiles.tile_items);
        }
        // An empty item list becomes a DATA_ERROR with the localized no-data message instead of an
        // empty stream.
        return u.q(new SimpleException(ErrorType.DATA_ERROR, this.presenter.resources.getString(R.string.no_data_error)));
    }
}
