/*
 * Vertical list layout for a section. Whether rows show details is fixed when the renderer is
 * constructed, so the same class serves sections with and without the details line.
 */
package app.ui.screen.module.section.renderer.types;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.screen.module.section.renderer.ItemRenderer;

/** A section as a vertical list, each row with its details line when asked for. */
public class ListRenderer extends ItemRenderer {
    /**
     * This is read by showsDetails on every bind and passed to each new CellAdapter.
     */
    public final boolean showDetails;

    public ListRenderer(boolean showDetails) {
        this.showDetails = showDetails;
    }

    @Override
    public boolean showsDetails() {
        return showDetails;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // false keeps the usual top-to-bottom order instead of a reversed layout.
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }
}
