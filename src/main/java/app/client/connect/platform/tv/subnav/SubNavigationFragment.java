/*
 * Stores an action button's title and uri in fragment arguments and builds the page's data source
 * from them. The page therefore survives recreation through the public no-arg constructor, which
 * gets the arguments restored.
 */
package app.client.connect.platform.tv.subnav;

import android.os.Bundle;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;

import app.client.connect.platform.tv.modules.source.ModuleDataSource;
import app.client.connect.platform.tv.modules.source.RepositoryModuleSource;
import app.client.core.shared.content.featured.repository.FeaturedRepositoryImpl;
import e.a.a.a.a.browse.BaseModuleFragment;

/**
 * The module page an action button opens: the modules of the screen configuration the button's
 * uri names, under the button's title.
 */
public class SubNavigationFragment extends BaseModuleFragment {
    public SubNavigationFragment() {
    }

    public SubNavigationFragment(ContentData.ActionButton actionButton) {
        Bundle args = new Bundle();
        args.putString("sub_nav_title", actionButton.title);
        args.putString("sub_nav_screen", actionButton.uri);
        setArguments(args);
    }

    @Override
    public ModuleDataSource createModuleDataSource() {
        // requireArguments throws if no arguments were set.
        String title = requireArguments().getString("sub_nav_title");
        FeaturedRepositoryImpl repository = new FeaturedRepositoryImpl(AppManager.getAppComponent().contentRepository(), getContext())
                .with("screen_configuration", requireArguments().getString("sub_nav_screen"));
        // For example, title "Kids" gives page name "Sub Navigation/Kids", and a null title gives
        // "Sub Navigation/null".
        return new RepositoryModuleSource(repository, "Sub Navigation/" + title, title);
    }
}
