/*
 * Stateless function that unwraps a tile list into its tile_items. It is shared through the single
 * INSTANCE because its constructor is private.
 */
package e.a.a.a.b.avatars;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;

import rx.functions.Func1;

/** The items of an avatar tile: the avatar images to choose from. */
public final class AvatarTileMapper implements Func1<AggregatorTileListResponse.Tiles, Iterable<Tile>> {
    public static final AvatarTileMapper INSTANCE = new AvatarTileMapper();

    private AvatarTileMapper() {
    }

    @Override
    public Iterable<Tile> call(AggregatorTileListResponse.Tiles tiles) {
        // The list is returned as is, so a null tile_items passes through unchanged.
        return tiles.tile_items;
    }
}
