/*
 * Grid layout for a section, with details always on.
 */
package app.ui.screen.module.section.renderer.types;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;

import app.ui.screen.module.section.renderer.ItemRenderer;

/** A section as a grid (columns from the search_grid_columns resource), each cell with its details line. */
public class GridRenderer extends ItemRenderer {
    @Override
    public boolean showsDetails() {
        return true;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // The column count is read from an integer resource, so it can differ by device
        // configuration through resource qualifiers.
        return new GridLayoutManager(context, context.getResources().getInteger(R.integer.search_grid_columns));
    }
}
