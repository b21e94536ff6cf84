/*
 * Adds two things to a module source: the network's own content item, loaded as an rx Single, and
 * its display title.
 */
package app.featured.data;

import com.symerex.client.connect.core.datasources.ContentData;

import app.client.connect.platform.tv.modules.source.ModuleDataSource;
import rx.Single;

/** The modules of a network's page, plus the network itself (its name and logo) for the page's header. */
public interface FeaturedNetworkDataProvider extends ModuleDataSource {
    /**
     * Like any Single, it emits once, either the network's content item or an error.
     */
    Single<ContentData> loadNetworkData();

    /** The network's name as the page shows it. */
    String getTitle();
}
