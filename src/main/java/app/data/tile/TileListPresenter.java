/*
 * Holds a Resources reference and a mutable isLoading flag that starts false; it has no behaviour
 * of its own.
 */
package app.data.tile;

import android.content.res.Resources;

/** Loading state of a tile list, with the resources its error message comes from. */
public class TileListPresenter {
    public final Resources resources;
    public boolean isLoading;

    public TileListPresenter(Resources resources) {
        this.resources = resources;
    }
}
