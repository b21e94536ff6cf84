/*
 * Adapts a featured repository to the module page contract. Modules come straight from the
 * repository's item stream, and both strings are fixed at construction.
 */
package app.client.connect.platform.tv.modules.source;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.client.core.shared.content.featured.repository.FeaturedRepositoryImpl;
import rx.Observable;

/** A module page whose modules are the featured repository's items, under its page name and title. */
public class RepositoryModuleSource implements ModuleDataSource {
    public final FeaturedRepositoryImpl repository;
    private final String pageName;
    private final String title;

    public RepositoryModuleSource(FeaturedRepositoryImpl repository, String pageName, String title) {
        this.repository = repository;
        this.pageName = pageName;
        this.title = title;
    }

    @Override
    public Observable<ModuleRequest> loadModuleData() {
        // No caching or transformation happens here; each call returns whatever loadItems gives.
        return repository.loadItems();
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public String getDataKey() {
        return title;
    }
}
