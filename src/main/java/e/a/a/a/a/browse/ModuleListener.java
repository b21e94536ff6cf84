/*
 * Passes a tile selection on to the shared logger singleton. The chosen content fills the
 * selected-tile info, and the owning fragment's referrerInfo fills the referrer info.
 */
package e.a.a.a.a.browse;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content.util.logging.Logger;

/** Logs the tile whose inline overlay a module page opens, with the module it came from (the referrer). */
public class ModuleListener implements ItemActionHandler.Listener {
    public final BaseModuleFragment fragment;

    public ModuleListener(BaseModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(ContentData content) {
        Logger.getInstance().contentInfo.fillTileSelectedContentInfo(content);
        // The fragment's referrerInfo is read when the tile is selected, so the logged referrer is
        // whatever the fragment holds at that moment.
        Logger.getInstance().referrerInfo.fillWith(fragment.referrerInfo);
    }
}
