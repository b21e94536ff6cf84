/*
 * Turns a list of tile names into modules for a section screen. Each name is fetched through the
 * TileProvider, and its tiles are mapped by TileListMapper. They are converted with
 * ContentUtils.fromTile and gathered into one ModuleRequest. The superclass supplies the resources
 * and the isLoading flag.
 */
package app.content.util.feed.loader;

import android.content.Context;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.content.util.ContentUtils;
import app.data.tile.TileListMapper;
import app.data.tile.TileListPresenter;
import app.tile.aggregator.TileProvider;
import rx.Observable;

/**
 * Loads the modules of a section screen: each named tile becomes one module with its items
 * (a tile without items fails with a DATA_ERROR through {@link TileListMapper}).
 */
public class SectionLoader extends TileListPresenter {
    public final TileProvider tileProvider;

    public SectionLoader(TileProvider tileProvider, Context context) {
        super(context.getResources());
        this.tileProvider = tileProvider;
    }

    /** The modules of the named tiles, in the order named. */
    @SuppressWarnings("unchecked")
    public Observable<ModuleRequest> loadSections(String... sections) {
        // Set while the stream is built, so the flag is already true even if nobody subscribes.
        isLoading = true;
        // concatMap handles one name at a time and emits modules in argument order. An error on
        // any tile ends the whole stream, and no names means it completes without emitting.
        return Observable.from(sections).concatMap(name -> tileProvider.loadTile(name)
                .concatMap(tiles -> ((Observable<Tile>) new TileListMapper(this).call(tiles))
                        .map(ContentUtils::fromTile)
                        .toList()
                        .map(items -> {
                            ModuleRequest module = new ModuleRequest();
                            // The id and title come from the response, while key is the name that
                            // was asked for.
                            module.id = tiles.tile_id;
                            module.key = name;
                            module.title = tiles.tile_name;
                            module.items = items;
                            module.isLoaded = true;
                            return module;
                        })));
    }
}
