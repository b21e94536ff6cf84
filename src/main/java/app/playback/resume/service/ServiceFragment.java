/*
 * Builds the service page's data source from the fragment's arguments. It creates a
 * FeaturedRepositoryImpl over the app's content repository, gives it the offer ids and the screen
 * configuration, and wraps it in a RepositoryModuleSource named "Service Page" with the service
 * title.
 */
package app.playback.resume.service;

import com.symerex.client.connect.core.AppManager;

import app.client.connect.platform.tv.modules.source.ModuleDataSource;
import app.client.connect.platform.tv.modules.source.RepositoryModuleSource;
import app.client.core.shared.content.featured.repository.FeaturedRepositoryImpl;
import e.a.a.a.a.browse.BaseModuleFragment;

/**
 * A service's page on TV, opened from a service tile (showServiceContent), a module page: the
 * modules of the service's offers ("service_offer_ids") and screen configuration
 * ("child_screen_config") under the service's title ("service_title").
 */
public class ServiceFragment extends BaseModuleFragment {
    @Override
    public ModuleDataSource createModuleDataSource() {
        // requireArguments throws IllegalStateException when the fragment has no arguments. A
        // missing title becomes "", while missing offer ids or a missing configuration are passed
        // on as null.
        String title = requireArguments().getString("service_title", "");
        FeaturedRepositoryImpl repository = new FeaturedRepositoryImpl(AppManager.getAppComponent().contentRepository(), getContext())
                .with("offer_ids", requireArguments().getString("service_offer_ids"))
                .with("screen_configuration", requireArguments().getString("child_screen_config"));
        return new RepositoryModuleSource(repository, "Service Page", title);
    }

    @Override
    public String getScreenName() {
        return "Service";
    }
}
