// Stand-in for the maker's player SDK (playerkit), which is not available: the surface a player
// renders into. Only the members the app calls.
package playerkit;

import android.view.ViewGroup;

/** Where a player renders its video. */
public interface PlayerView {
    ViewGroup getContainer();
}
