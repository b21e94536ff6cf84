/*
 * An Rx callback for the fragment's refresh timer; the tick count is ignored.
 */
package app.client.core.shared.ui.featured;

import com.symerex.client.connect.mobile.tablet.FeaturedFragment;

import app.env.ApiEnvironment;
import rx.functions.Action1;

/** A tick of the featured screen's refresh timer: notes the time and reloads the screen's modules. */
public class RefreshTimerAction implements Action1<Long> {
    public final FeaturedFragment fragment;

    public RefreshTimerAction(FeaturedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Long tick) {
        // Without a view the tick is skipped entirely, so lastRefreshTime keeps its earlier value.
        if (fragment.getView() == null) {
            return;
        }
        fragment.lastRefreshTime = ApiEnvironment.now();
        fragment.startLoading();
    }
}
