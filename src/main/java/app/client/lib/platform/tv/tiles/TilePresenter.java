/*
 * Leanback presenter for non-content tiles: each card is a focusable text view with a fixed height
 * and a width that wraps the tile's title.
 */
package app.client.lib.platform.tv.tiles;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import app.client.lib.platform.tv.tiles.items.TileItem;

/** Shows a {@link TileItem} as a focusable card of the given height with its title. */
public class TilePresenter extends Presenter {
    public final int height;

    public TilePresenter(int height) {
        this.height = height;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        view.setFocusable(true);
        // height goes straight into the layout params, so it is in pixels.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        return new ViewHolder(view);
    }

    /**
     * Every item bound here must be a TileItem, or the cast fails.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText(((TileItem) item).title);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
