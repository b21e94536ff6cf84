/*
 * An Rx callback that collects displayable module ids into the view model's moduleIds, the set
 * that refresh later marks for reload.
 */
package app.client.core.shared.ui.featured;

import com.symerex.client.connect.mobile.tablet.FeaturedFragment;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import rx.functions.Action1;

/** Sees each module a featured load delivers and records its id as shown on the screen. */
public class FeaturedLoader implements Action1<Object> {
    public final FeaturedFragment fragment;

    public FeaturedLoader(FeaturedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object item) {
        // Other objects, and modules that aren't displayable, are ignored; a repeated id is kept
        // once.
        if (item instanceof ModuleRequest && ((ModuleRequest) item).isDisplayable()) {
            fragment.viewModel.moduleIds.add(((ModuleRequest) item).id);
        }
    }
}
