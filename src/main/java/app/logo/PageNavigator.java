/*
 * A page is as many rows as the grid has child views laid out, which is about one screenful.
 */
package app.logo;

import androidx.leanback.widget.BaseGridView;

/** Moves a TV grid's selection a screenful of rows up or down (PAGE UP / PAGE DOWN keys). */
public class PageNavigator {

    public void previousPage(BaseGridView grid) {
        move(grid, -1);
    }

    public void nextPage(BaseGridView grid) {
        move(grid, 1);
    }

    private void move(BaseGridView grid, int direction) {
        if (grid == null || grid.getAdapter() == null) {
            return;
        }
        int count = grid.getAdapter().getItemCount();
        int page = Math.max(1, grid.getChildCount());
        // With 5 selected, 4 children and 20 items, next goes to 9. From 18 it stops at 19, and
        // going back from 2 stops at 0.
        int target = Math.max(0, Math.min(count - 1, grid.getSelectedPosition() + direction * page));
        grid.setSelectedPositionSmooth(target);
    }
}
