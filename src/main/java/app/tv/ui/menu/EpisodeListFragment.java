/*
 * Attaches one caller-supplied child-selection listener to the rows grid. This happens when the
 * listener is set or when the view is created, whichever comes last. attach removes the previously
 * attached listener before adding the current one, so a listener is never registered twice.
 */
package app.tv.ui.menu;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;

/**
 * The TV menus' rows fragment (leanback rows): besides the rows' own listeners it reports the row
 * that takes the selection to a child-selection listener.
 */
public class EpisodeListFragment extends RowsSupportFragment {
    public OnChildViewHolderSelectedListener childSelectedListener;
    private OnChildViewHolderSelectedListener attached;

    /** Sets (or with null removes) the listener told of each row selected. */
    public void setOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener) {
        childSelectedListener = listener;
        attach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attach();
    }

    private void attach() {
        VerticalGridView grid = getVerticalGridView();
        // Before onViewCreated the grid is null; the listener is kept and then attached from
        // onViewCreated.
        if (grid == null) {
            return;
        }
        // attached records what is actually on the grid, separately from childSelectedListener, so
        // a listener that was replaced or set to null can still be removed.
        if (attached != null) {
            grid.removeOnChildViewHolderSelectedListener(attached);
            attached = null;
        }
        if (childSelectedListener != null) {
            attached = childSelectedListener;
            grid.addOnChildViewHolderSelectedListener(attached);
        }
    }
}
