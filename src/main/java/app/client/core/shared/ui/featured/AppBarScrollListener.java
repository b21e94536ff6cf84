/*
 * A RecyclerView scroll callback that expands the app bar, with animation, once an upward scroll
 * reaches the top of the list.
 */
package app.client.core.shared.ui.featured;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Ties the screen's app bar to its list: the bar opens again when the list is scrolled back to
 * its top. Without an app bar (a page that has none) it does nothing.
 */
public class AppBarScrollListener extends RecyclerView.OnScrollListener {
    public final AppBarLayout appBar;

    public AppBarScrollListener(AppBarLayout appBar) {
        this.appBar = appBar;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // A negative dy means an upward scroll, and canScrollVertically(-1) returning false means
        // the list is at its top; a null bar skips everything.
        if (appBar != null && dy < 0 && !recyclerView.canScrollVertically(-1)) {
            appBar.setExpanded(true, true);
        }
    }
}
