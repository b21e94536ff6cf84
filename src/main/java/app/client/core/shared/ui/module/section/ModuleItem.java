/*
 * Pairs a module with the per-module cell delegate held in strategy; getDelegate returns the same
 * ModuleRowDelegate singleton for every instance, so all module rows share one row type.
 */
package app.client.core.shared.ui.module.section;

import com.symerex.client.connect.core.datasources.ContentData;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.ui.module.BaseModuleDelegate;
import app.ui.module.ItemDelegate;
import app.ui.module.ModuleRowDelegate;
import app.ui.module.SearchItem;

/** A module shown as a row of a featured screen, with the layout (cell delegate) of its items. */
public class ModuleItem implements SearchItem {
    public final ModuleRequest request;
    public final BaseModuleDelegate<ContentData, ?> strategy;

    public ModuleItem(ModuleRequest request, BaseModuleDelegate<ContentData, ?> strategy) {
        this.request = request;
        this.strategy = strategy;
    }

    @Override
    public ItemDelegate<?, ?> getDelegate() {
        return ModuleRowDelegate.INSTANCE;
    }
}
