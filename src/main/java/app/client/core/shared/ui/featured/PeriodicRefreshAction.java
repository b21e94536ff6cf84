/*
 * The tick value is ignored; each tick calls refresh, which does nothing until some module id has
 * been recorded.
 */
package app.client.core.shared.ui.featured;

import rx.functions.Action1;

/** A tick of the view model's periodic refresh: marks the shown modules for reload. */
public class PeriodicRefreshAction<T> implements Action1<T> {
    public final FeaturedViewModel viewModel;

    public PeriodicRefreshAction(FeaturedViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void call(T tick) {
        viewModel.refresh();
    }
}
