/*
 * Builds the Home page's module data source. Each call to createModuleDataSource makes a new
 * HomeSectionProvider from the app component and stores it in sectionProvider. The returned source
 * reads that field for the section load, the page name and the data key. The tile names come from
 * sectionNames, which rereads the config on every load.
 */
package app.playback.resume.home;

import com.symerex.client.connect.core.AppManager;

import java.util.ArrayList;
import java.util.List;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.client.connect.platform.tv.modules.source.ModuleDataSource;
import app.di.recording.AppComponent;
import app.ui.homemenu.HomeSectionProvider;
import e.a.a.a.a.browse.BaseModuleFragment;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The Home section of the TV menu, a module page: its title and one row per aggregator tile named
 * by the client config's "home_tiles" (comma-separated), loaded through {@link HomeSectionProvider}
 * with the tile names localised. A tile that cannot be loaded (none, or no items) ends the load;
 * with no row the page shows its empty state.
 */
public class HomeFragment extends BaseModuleFragment {
    public HomeSectionProvider sectionProvider;

    @Override
    public ModuleDataSource createModuleDataSource() {
        AppComponent component = AppManager.getAppComponent();
        sectionProvider = new HomeSectionProvider(component.context(), component.tileProvider(), component.profileManager(),
                component.clientConfig(), component.clientDictionary());
        return new ModuleDataSource() {
            @Override
            public Observable<ModuleRequest> loadModuleData() {
                // The load runs on the io scheduler. The names are read when loadModuleData is
                // called, so a config change takes effect on the next load.
                return sectionProvider.loadSections(sectionNames()).subscribeOn(Schedulers.io());
            }

            @Override
            public String getPageName() {
                return sectionProvider.getName();
            }

            @Override
            public String getDataKey() {
                return sectionProvider.getTitle();
            }
        };
    }

    /** The names of the Home tiles from the client config. */
    public String[] sectionNames() {
        String names = AppManager.getAppComponent().clientConfig().getString("home_tiles", "");
        List<String> out = new ArrayList<>();
        // Example: " a, b,,c" gives [a, b, c]; an absent or empty setting gives no names.
        for (String name : names.split(",")) {
            if (!name.trim().isEmpty()) {
                out.add(name.trim());
            }
        }
        return out.toArray(new String[0]);
    }

    @Override
    public String getScreenName() {
        return "Home";
    }
}
