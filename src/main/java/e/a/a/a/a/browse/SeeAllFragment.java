/*
 * Full-page grid showing every item of one module, which must be set before the fragment loads.
 * The module picks the content request, the layout type from its template, the title and the page
 * name. networks_series and networks_movies query a network data source with a category filter;
 * any other module goes through ContentRequestFactory with its id and key. Clicks on series
 * recordings, networks and services navigate from here; other items go to the base class. For
 * networks_series the back key is consumed without the default back action.
 */
package e.a.a.a.a.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.ImmutableMap;

import app.content.util.ContentUtils;
import app.content.load.ContentLoadRequest;
import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.client.connect.platform.core.aggregator.request.ContentRequestFactory;
import app.di.recording.AppComponent;
import app.util.dictionary.ClientDictionary;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.browse.BrowseBaseFragment;
import app.client.connect.platform.tv.keys.KeyHandlerImpl;
import app.client.connect.platform.tv.keys.KeyListener;
import app.client.tv.platform.ui.util.Constants;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class SeeAllFragment extends BrowseBaseFragment {
    public ModuleRequest aggregatorModule;
    /** The network whose page opened this grid; null off a network page. */
    public String networkId;

    @Override
    public ContentLoadRequest createContentSource() {
        ModuleRequest moduleRequest = aggregatorModule;
        if (moduleRequest == null) {
            throw new IllegalStateException("No Aggregator Module Data available.");
        } else if ("networks_series".equals(moduleRequest.id) || "networks_movies".equals(aggregatorModule.id)) {
            ContentDataSource dataSource = ContentUtils.createDataSource(ContentDataSource.Type.NETWORK);
            SearchRequest request = (SearchRequest) dataSource.getRequest();
            request.addRefType(SearchRequest.RefType.VOD);
            request.addRefType(SearchRequest.RefType.PROGRAM);
            // networks_series asks for several categories in one comma-separated value;
            // networks_movies asks for movies only.
            if ("networks_series".equals(aggregatorModule.id)) {
                request.addParam("category", "tv,sports,news,music");
            } else if ("networks_movies".equals(aggregatorModule.id)) {
                request.addParam("category", "movies");
            }
            // Results are limited to the regions reported by the app component.
            request.setRegion(AppManager.getAppComponent().profileManager().getActiveProfileRegion());
            ContentLoadRequest contentLoadRequest = new ContentLoadRequest(dataSource, request);
            contentSource = contentLoadRequest;
            return contentLoadRequest;
        } else {
            ContentLoadRequest loadRequest = new ContentRequestFactory().createRequest(aggregatorModule.id, aggregatorModule.key);
            contentSource = loadRequest;
            return loadRequest;
        }
    }

    @Override
    public int getLayoutType() {
        ModuleRequest moduleRequest = aggregatorModule;
		if (moduleRequest != null) {
            return Constants.getLayoutTypeFor(moduleRequest.templateId);
        }
        return 0;
    }

    @Override
    public String getTitleKey() {
        String title = null;
        ModuleRequest moduleRequest = aggregatorModule;
        if (moduleRequest != null) {
            title = ClientDictionary.getInstance().getFormattedString(R.string.see_all_title, ImmutableMap.of("{SECTION_TITLE}", moduleRequest.title));
        }
        return title;
    }

    @Override
    public ContentInfo.ReferrerCategoryType getReferrerCategory() {
        return ContentInfo.ReferrerCategoryType.FEATURE_PAGE;
    }

    @Override
    public void loadContent() {
        ContentLoadRequest contentLoadRequest = contentSource;
        if (contentLoadRequest == null) {
            contentSource = createContentSource();
        }
        if (contentSource != null) {
            super.loadContent();
            return;
        }
        ModuleRequest moduleRequest = aggregatorModule;
        if (moduleRequest != null) {
            addContentRows(moduleRequest.items);
        }
    }

    @Override
    public String getPageName() {
        ModuleRequest moduleRequest = aggregatorModule;
        if (moduleRequest != null) {
            return "networks_series".equals(moduleRequest.id) ? "TV" + "/" + "All Networks" : "networks_movies".equals(aggregatorModule.id) ? "Movies" + "/" + "All Networks" : "See All";
        }
        return StringUtils.isNotEmpty(uiTag) && "home".equals(uiTag) ? String.format("Home" + "/" + "Featured Row" + "/" + "%s", aggregatorModule.title) : "See All";
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof ContentData) {
            ContentData contentData = (ContentData) item;
            itemViewHolder.view.setClickable(false);
            if ("recently_recorded_series".equals(aggregatorModule.id) && StringUtils.isNotEmpty(contentData.getSeriesId())) {
                logTileSelection(contentData);
                ((FragmentNavigator) uiFragmentInterface).pushFragment(((FragmentNavigator) uiFragmentInterface).createFragment(contentData, null), true);
            } else if (ContentData.Type.NETWORK.equals(contentData.type)) {
                showNetworkContent(contentData);
            } else if (ContentData.Type.SERVICE.equals(contentData.type)) {
                showServiceContent(contentData.getServiceInfo());
            } else {
                super.onItemClicked(itemViewHolder, item, rowViewHolder, row);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        KeyHandlerImpl keyHandlerImpl = new KeyHandlerImpl();
        keyHandlerImpl.setListener(new SeeAllGridListener());
        keyHandler = keyHandlerImpl;
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    /**
     * Back handling for this grid, built with the fragment's navigator and overlay controller.
     */
    public class SeeAllGridListener extends KeyListener {
        public SeeAllGridListener() {
            super(SeeAllFragment.this.uiFragmentInterface, SeeAllFragment.this.overlayController);
        }

        @Override
        public boolean onBackPressed() {
            ModuleRequest moduleRequest = SeeAllFragment.this.aggregatorModule;
            if (moduleRequest == null || !"networks_series".equalsIgnoreCase(moduleRequest.id)) {
                super.onBackPressed();
            }
            return true;
        }
    }
}
