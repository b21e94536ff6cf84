// Stand-in for the maker's player SDK (playerkit), which is not available: a PlayerView backed by
// a FrameLayout of the app. Only the members the app calls.
package playerkit;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A player view that renders into the given frame. */
public class FramePlayerView implements PlayerView {
    private final FrameLayout frame;

    public FramePlayerView(FrameLayout frame) {
        this.frame = frame;
    }

    @Override
    public ViewGroup getContainer() {
        return frame;
    }
}
