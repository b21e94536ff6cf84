package app.client.core.shared.content.featured.repository;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import rx.Observable;

/** Where a featured screen's modules come from. */
public interface FeaturedRepository {
    /** The screen's modules, one by one in screen order, each with its items. */
    Observable<ModuleRequest> loadItems();
}
