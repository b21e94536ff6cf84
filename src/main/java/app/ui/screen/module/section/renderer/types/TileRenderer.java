/*
 * Horizontal single-row layout for a section. Details stay off because this class keeps the base
 * showsDetails, which returns false.
 */
package app.ui.screen.module.section.renderer.types;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.screen.module.section.renderer.ItemRenderer;

/** A section as one horizontal row of tiles. */
public class TileRenderer extends ItemRenderer {
    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }
}
