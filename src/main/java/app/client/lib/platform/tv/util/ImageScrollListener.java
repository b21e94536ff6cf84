/*
 * Adapts RecyclerView's two-argument scroll-state callback to a one-argument hook. Subclasses get
 * only the new state: idle, dragging or settling.
 */
package app.client.lib.platform.tv.util;

import androidx.recyclerview.widget.RecyclerView;

/** Told when a TV grid starts or stops scrolling (to pause image loading while it moves). */
public abstract class ImageScrollListener extends RecyclerView.OnScrollListener {

    public abstract void onScrollStateChanged(int newState);

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        onScrollStateChanged(newState);
    }
}
