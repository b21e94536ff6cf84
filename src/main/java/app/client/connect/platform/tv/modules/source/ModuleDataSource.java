/*
 * One implementation, RepositoryModuleSource, passes its repository's stream through and returns
 * strings stored at construction.
 */
package app.client.connect.platform.tv.modules.source;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import rx.Observable;

/** The modules (rows) of a TV module page, with the page's analytics name and title. */
public interface ModuleDataSource {
    /** The page's modules, one emission per module, in page order. */
    Observable<ModuleRequest> loadModuleData();

    /**
     * For a sub-navigation page this is "Sub Navigation/" followed by the title.
     */
    String getPageName();

    /** The title the page shows. */
    String getDataKey();
}
