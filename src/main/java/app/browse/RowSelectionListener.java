/*
 * Connects a Browse All grid's item action handler to the fragment's tile selection logging,
 * passing the chosen item straight through.
 */
package app.browse;

import com.symerex.client.connect.core.datasources.ContentData;

import e.a.a.a.a.browse.ItemActionHandler;

/** Logs the tile whose inline overlay a Browse All grid opens. */
public class RowSelectionListener implements ItemActionHandler.Listener {
    private final BrowseBaseFragment fragment;

    public RowSelectionListener(BrowseBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(ContentData content) {
        fragment.logTileSelection(content);
    }
}
