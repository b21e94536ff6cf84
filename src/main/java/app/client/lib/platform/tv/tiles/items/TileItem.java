/*
 * Immutable, title-only item that TilePresenter draws as a card.
 */
package app.client.lib.platform.tv.tiles.items;

/** A tile in a TV row that is not a content item (e.g. a "see all" link): its title. */
public class TileItem {
    public final String title;

    public TileItem(String title) {
        this.title = title;
    }
}
