/*
 * A module source for one network's page. The featured repository is built from the app's content
 * repository, with the network id and the screen configuration as request values. The network's
 * own item is loaded through the inherited repository.
 */
package app.browse.networks;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;

import app.client.connect.platform.tv.modules.source.RepositoryModuleSource;
import app.client.core.shared.content.featured.repository.FeaturedRepositoryImpl;
import app.featured.data.FeaturedNetworkDataProvider;
import app.tile.aggregator.TileProvider;
import rx.Single;

/**
 * A network's TV page: its modules from the backend's module call for the network and the page's
 * screen configuration (the tile's "child_screen_config"), and the network's name and logo.
 */
public class TVFeaturedNetworkModel extends RepositoryModuleSource implements FeaturedNetworkDataProvider {
    public final String networkId;
    public final String networkName;

    /** The tile provider is the aggregator's; this page's modules come whole from the module call. */
    public TVFeaturedNetworkModel(TileProvider tileProvider, Context context, String networkId, String networkName,
                                  String screenConfig) {
        // "Network Page" and the network's name go to RepositoryModuleSource together with the
        // configured repository.
        super(new FeaturedRepositoryImpl(AppManager.getAppComponent().contentRepository(), context)
                .with("network", networkId).with("screen_configuration", screenConfig), "Network Page", networkName);
        this.networkId = networkId;
        this.networkName = networkName;
    }

    @Override
    public Single<ContentData> loadNetworkData() {
        // Loads the network by networkId through the inherited repository field.
        return repository.loadNetwork(networkId);
    }

    @Override
    public String getTitle() {
        // The title is the name given at construction.
        return networkName;
    }
}
