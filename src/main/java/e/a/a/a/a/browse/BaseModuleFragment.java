/*
 * Abstract leanback browse screen that streams module descriptions from a data source its subclass
 * supplies and turns each loaded module into a row of a shared rows adapter, which a child grid
 * fragment displays. loadModules subscribes to the source on the main thread. The first emission
 * replaces the previous rows and later emissions append. Completion or error shows the empty state
 * when no module is visible. visibleModules stays parallel to the rows adapter, so a clicked row
 * maps back to its module for referrer logging and See More navigation. Inline content expands in
 * place through contentHandler, which key presses and selection changes dismiss. onCreate builds
 * the adapter and source; onViewCreated then wires the grid fragment and starts loading if nothing
 * is shown.
 */
package e.a.a.a.a.browse;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import app.content.util.logging.Logger.ReferrerInfo;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.logo.ChannelLogoLoader;
import app.logo.PageNavigator;
import app.tv.presenters.lists.ContentActionListener;
import app.util.dictionary.ClientDictionary;
import app.content.util.logging.Logger;
import app.client.connect.platform.core.network.NetworkParams;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.recording.ui.ContentActionHandler;
import app.client.connect.platform.tv.modules.source.ModuleDataSource;
import app.tv.presenters.TVButtonHorizontalItemPresenter;
import app.client.connect.platform.tv.presenters.ButtonHorizontalRow;
import app.tv.presenters.FullBleedRowPresenter;
import app.tv.presenters.InlineRowPresenter;
import app.core.fullbleed.FullBleedActionListener;
import app.client.connect.platform.tv.recordings.RecentlyRecordedFragment;
import app.client.connect.platform.tv.recordings.RecentlyRecordedMoviesFragment;
import app.client.connect.platform.tv.recordings.RecentlyRecordedSeriesFragment;
import app.client.connect.platform.tv.subnav.SubNavigationFragment;
import app.tv.ui.fragment.BaseTvFragment;
import app.client.tv.platform.ui.util.Constants;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.TitleViewAdapter;
import androidx.lifecycle.ViewModelProvider;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public abstract class BaseModuleFragment extends BaseTvFragment implements OnItemViewClickedListener, OnItemViewSelectedListener, ContentActionListener, FullBleedActionListener {
    /**
     * Position of the last clicked item within its row, from Constants.getItemPosition;
     * isCurrentItemValid checks it against a nested row adapter.
     */
    public int itemPosition;
    /**
     * Index of the last clicked row in rowsAdapter; indexOf gives -1 when the row is not in the
     * adapter.
     */
    public int rowIndex;
    /**
     * Module behind the last clicked row; reset to null at the start of every click.
     */
    public ModuleRequest currentModule;
    /**
     * Child grid that shows rowsAdapter; found by tag or created in onViewCreated.
     */
    public ModuleGridFragment modulesFragment;
    /**
     * Top-level rows, normally one per visible module; created in onCreate with the module
     * presenter selector and handed to the grid in onViewCreated.
     */
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Both listeners are set to this fragment in onCreate and installed on the grid fragment in
     * onViewCreated.
     */
    public OnItemViewClickedListener rowSelectedListener;
    public OnItemViewSelectedListener viewListener;
    /**
     * Supplied by the subclass through createModuleDataSource during onCreate.
     */
    public ModuleDataSource dataProvider;
    public ModuleRowFactory rowFactory;
    /**
     * Current load subscription; null when no load is running, and cancelLoading nulls it.
     */
    public Subscription subscription;
    /**
     * Passed to the row factory with every list row it builds.
     */
    public ContentActionHandler contentLoader;
    /**
     * visibleModules lines up index by index with rowsAdapter rows, because onItemClicked maps a row
     * index to its module; loadedModules also keeps modules that are not loaded.
     */
    public List<ModuleRequest> visibleModules = new ArrayList();
    public List<ModuleRequest> loadedModules = new ArrayList();
    /**
     * Shown by showEmptyState and hidden again by the first emission of a later load.
     */
    public View noResultsView;
    /**
     * Receives visibleModules and a state change after each completed load; its observer is
     * registered in onCreate.
     */
    public ModuleViewModel viewModel;
    /**
     * Created in onCreateView only if not already set; most methods call it without a null check,
     * so they expect the view to exist.
     */
    public ItemActionHandler contentHandler;
    /**
     * Moves the vertical grid by a page on page-up and page-down keys.
     */
    public PageNavigator scrollController = new PageNavigator();
    /**
     * One instance reused for every click; its fields are copied into the logger's referrer info.
     */
    public final ReferrerInfo referrerInfo = new ReferrerInfo();
    /**
     * Read from the "network" argument; passed on to See All grids and to the inline
     * NetworkParams.
     */
    public String networkId;
    public String networkTitle;
    public static final String TAG4 = BaseModuleFragment.class.getSimpleName();

    /**
     * Only action id 2 on an action-button item that has a button opens that button's
     * sub-navigation screen; every other action is ignored.
     */
    @Override
    public void onAction(Action action, ContentData contentData) {
        if (ContentData.Type.ACTION_BUTTON == contentData.type && action.getId() == 2L && contentData.getActionButton() != null) {
            Logger.getInstance().log(TAG4, EventConstants.LogLevel.DEBUG, "Sub-navigation Selected - " + contentData.getActionButton().title, new Object[0]);
            ((FragmentNavigator) uiFragmentInterface).pushFragment(new SubNavigationFragment(contentData.getActionButton()), true);
        }
    }

    /**
     * Recordings changed, so an inline expansion that is still showing is hidden.
     */
    @Override
    public void onRecordingsRefresh() {
        if (contentHandler.isShowing()) {
            contentHandler.hide();
        }
    }

    /**
     * Back hides the overlay. If an inline expansion is showing, back also dismisses it and
     * consumes the key; otherwise back goes to the base handler. Page up and page down dismiss any
     * expansion, move the grid by a page and are always consumed.
     */
    @Override
    public boolean handleKeyUp(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setOverlayVisible(false);
            if (contentHandler.isShowing()) {
                dismissActiveSelection();
                return true;
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            dismissActiveSelection();
            scrollController.previousPage(modulesFragment.getRowsSupportFragment().getVerticalGridView());
            return true;
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            dismissActiveSelection();
            scrollController.nextPage(modulesFragment.getRowsSupportFragment().getVerticalGridView());
            return true;
        }
        return super.handleKeyUp(keyEvent);
    }

    @Override
    public void onOverlayVisibilityChanged(boolean visible) {
        // Any overlay visibility change reloads every module, cancelling a load that is still
        // running.
        loadModules();
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row rowObject) {
        Row row = rowObject;
        if (item instanceof ContentData) {
            currentContent = (ContentData) item;
            if (rowViewHolder instanceof InlineRowPresenter.InlineViewHolder) {
                itemViewHolder.view.setClickable(true);
                contentHandler.reset();
            }
            if (contentHandler.isSelected(currentContent)) {
                onItemClicked(itemViewHolder, item, rowViewHolder, row);
            }
        } else if(contentHandler != null) {
            contentHandler.release();
        }
        updateFocusScrollStrategy();
    }

    /**
     * Subclasses may override this to supply another grid; it is used only when no grid is
     * restored by tag.
     */
    public ModuleGridFragment createModulesFragment() {
        return new ModuleGridFragment();
    }

    /**
     * Static so the load observer can pass the outer fragment. Does nothing while any module is
     * visible. Otherwise it clears the rows, shows the no-results view (0 is View.VISIBLE),
     * announces the empty-content message for 1000 ms and logs th when one is given.
     */
    public static void showEmptyState(BaseModuleFragment baseModuleFragment, Throwable th) {
        if (StringUtils.isEmpty(baseModuleFragment.visibleModules)) {
            baseModuleFragment.rowsAdapter.clear();
            baseModuleFragment.noResultsView.setVisibility(0);
            AppManager.instance.getAccessibilityHelper().announceForDuration(ClientDictionary.getInstance().getString(R.string.empty_content_state_message), 1000L);
            if (th != null) {
                Logger logger = Logger.getInstance();
                String str = TAG4;
                logger.log(str, EventConstants.LogLevel.ERROR, "Error occurs on onAllSectionsLoaded() : {}", new Object[]{th});
            }
        }
    }

    @Override
    public void onContentSelected(ContentData contentData, String str) {
        if (!(uiFragmentInterface == null || contentData == null)) {
            Bundle bundle = new Bundle();
            str = ChannelLogoLoader.resolveLogoName(contentData, str);
            if (contentData.type == ContentData.Type.NETWORK) {
                str = contentData.name;
            }
            if (StringUtils.isNotEmpty(str)) {
                bundle.putString("network", str);
            }
            FragmentNavigator fragmentNavigator = (FragmentNavigator) uiFragmentInterface;
            BaseTvFragment createFragment = fragmentNavigator.createFragment(contentData, bundle);
            if (createFragment != null) {
                fragmentNavigator.pushFragment(createFragment, true);
            }
        }
    }

    /**
     * Returns the item adapter of row i when that row is a ListRow backed by an
     * ArrayObjectAdapter, else null; an i at or past the end gives null.
     */
    public final ArrayObjectAdapter getNestedRowAt(int i) {
        if (rowsAdapter != null && rowsAdapter.size() > i && (rowsAdapter.get(i) instanceof ListRow)) {
            ObjectAdapter adapter = ((ListRow) rowsAdapter.get(i)).getAdapter();
            if (adapter instanceof ArrayObjectAdapter) {
                return (ArrayObjectAdapter) adapter;
            }
        }
        return null;
    }

    /**
     * Clears and releases the inline expansion only while it is showing.
     */
    public final void dismissActiveSelection() {
        if (contentHandler.isShowing()) {
            contentHandler.clear();
            contentHandler.release();
        }
    }

    @SuppressLint({"RestrictedApi"})
    public final void updateFocusScrollStrategy() {
        if (!StringUtils.isNotEmptyList(visibleModules) || !isFullBleed(visibleModules.get(0))) {
            return;
        }
        BaseGridView baseGridView;
        RowsSupportFragment rowsFragment = modulesFragment.getRowsSupportFragment();
        if (rowsFragment == null) {
            baseGridView = null;
        } else {
            baseGridView = rowsFragment.getVerticalGridView();
        }
        if (baseGridView != null) {
            baseGridView.setFocusScrollStrategy(1);
        }
    }

    /**
     * Exact, case-sensitive match on the template id; a null id gives false.
     */
    public final boolean isFullBleed(ModuleRequest moduleRequest) {
        return "full_bleed".equals(moduleRequest.templateId);
    }

    /**
     * Unsubscribing stops a superseded load from delivering more rows; nulling the field makes a
     * second call do nothing.
     */
    public final void cancelLoading() {
        Subscription subscription2 = subscription;
        if (subscription2 != null) {
            subscription2.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Starts a fresh load by cancelling the old one and showing the overlay. Old rows stay on
     * screen until the first module arrives, so a reload that fails before emitting keeps them.
     */
    public final void loadModules() {
        cancelLoading();
        setOverlayVisible(true);
        // Results arrive on the main thread; each subscription has its own
        // first-emission and header flags.
        subscription = dataProvider.loadModuleData().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            public boolean firstEmission = false;
            public boolean headerHandled = false;

            @Override
            public void onCompleted() {
                // A load that completes without emitting anything clears the old rows, so the
                // empty state below can show.
                if (!firstEmission) {
                    loadedModules.clear();
                    visibleModules.clear();
                    rowsAdapter.clear();
                }
                showEmptyState(BaseModuleFragment.this, null);
                setOverlayVisible(false);
                // The view model gets the same list object, and the state change notifies its
                // observer.
                viewModel.modules = visibleModules;
                viewModel.state.setValue("");
            }

            @Override
            public void onError(Throwable th) {
                setOverlayVisible(false);
                showEmptyState(BaseModuleFragment.this, th);
            }

            @Override
            public void onNext(Object obj) {
                // Every module is recorded in loadedModules, but only loaded ones become rows. A
                // full-bleed or button template gets its own row type; any other template gets a
                // list row from the row factory.
                ModuleRequest moduleRequest = (ModuleRequest) obj;
                // Only the first emission wipes the previous load's rows and hides the overlay.
                if (!firstEmission) {
                    loadedModules.clear();
                    visibleModules.clear();
                    rowsAdapter.clear();
                    setOverlayVisible(false);
                }
                loadedModules.add(moduleRequest);
                if (moduleRequest.isLoaded()) {
                    // Both methods are called, but their template ids differ, so at most one adds
                    // a row; the list row is built only when neither did.
                    boolean addFeaturedRow = addFeaturedRow(moduleRequest);
                    boolean addButtonRow = addButtonRow(moduleRequest);
                    if (!(addFeaturedRow || addButtonRow)) {
                        ArrayObjectAdapter adapter = rowsAdapter;
                        ListRow createRow = rowFactory.createRow(moduleRequest, contentLoader);
                        adapter.add(adapter.size(), createRow);
                    }
                    visibleModules.add(moduleRequest);
                    // A full-bleed first module puts the grid's content alignment at 0, so the
                    // featured row starts at the top.
                    if (!headerHandled && isFullBleed(moduleRequest)) {
                        RowsSupportFragment rowsFragment = modulesFragment.getRowsSupportFragment();
                        if (rowsFragment != null) {
                            rowsFragment.setAlignment(0);
                        }
                    }
                    if (!headerHandled && "button_horizontal".equals(moduleRequest.templateId)) {
                        modulesFragment.applyActionButtonOffset();
                    }
                    // Set after the first loaded module whatever its template, so a later
                    // full-bleed or button module never changes the alignment.
                    headerHandled = true;
                }
                // Only the first emission hides the empty view (8 is View.GONE) and moves focus
                // into the grid, and focus moves only while this fragment is visible.
                if (!firstEmission) {
                    noResultsView.setVisibility(8);
                    if (isVisible() && modulesFragment.getView() != null) {
                        modulesFragment.getView().requestFocus();
                    }
                }
                firstEmission = true;
            }
        });
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        currentModule = null;
        if ((item instanceof ContentData) && uiFragmentInterface != null) {
            ContentData contentData = (ContentData) item;
            ListRow listRow = (ListRow) row;
            itemPosition = Constants.getItemPosition(contentData, listRow);
            rowIndex = rowsAdapter.indexOf(row);
		    // A row index at or past the end of visibleModules gives a null module.
		    currentModule = rowIndex < visibleModules.size() ? visibleModules.get(rowIndex) : null;
            referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.mValue;
            referrerInfo.ReferrerSourceTitle = currentModule.title;
            referrerInfo.ReferrerSourceQuery = currentModule.key;
            referrerInfo.ReferrerRowPosition = Integer.toString(rowsAdapter.indexOf(listRow) + 1);
            referrerInfo.ReferrerSourceTemplateId = currentModule.templateId;
            referrerInfo.ReferrerSourceListItemPosition = Integer.toString(Constants.getItemPosition(contentData, listRow) + 1);
            Logger.getInstance().referrerInfo.fillWith(referrerInfo);
            // The tile is matched by its exact name "See More".
            if ("See More".equals(contentData.name)) {
                if (currentModule.id.equals("recently_recorded_movies")) {
                    RecentlyRecordedFragment recordedFragment = new RecentlyRecordedMoviesFragment();
                    recordedFragment.showTitle = false;
                    ((FragmentNavigator) uiFragmentInterface).pushFragment(recordedFragment, true);
                } else if (currentModule.id.equals("recently_recorded_series")) {
                    RecentlyRecordedFragment recordedFragment = new RecentlyRecordedSeriesFragment();
                    recordedFragment.showTitle = false;
                    ((FragmentNavigator) uiFragmentInterface).pushFragment(recordedFragment, true);
                } else {
                    SeeAllFragment seeAllFragment = new SeeAllFragment();
                    seeAllFragment.uiTag = "home";
                    seeAllFragment.aggregatorModule = currentModule;
			seeAllFragment.networkId = networkId;
                    ((FragmentNavigator) uiFragmentInterface).pushFragment(seeAllFragment, true);
                }
            } else if (rowViewHolder instanceof InlineRowPresenter.InlineViewHolder) {
                InlineRowPresenter.InlineViewHolder inlineViewHolder = (InlineRowPresenter.InlineViewHolder) rowViewHolder;
                itemViewHolder.view.setClickable(false);
                if (ContentData.Type.NETWORK.equals(contentData.type)) {
                    showNetworkContent(contentData);
                } else if (ContentData.Type.SERVICE.equals(contentData.type)) {
                    showServiceContent(contentData.getServiceInfo());
                } else if (ContentData.Type.ACTION_BUTTON.equals(contentData.type)) {
                    if (contentData.getActionButton() != null) {
                        Logger.getInstance().log(TAG4, EventConstants.LogLevel.DEBUG, "Sub-navigation Selected - " + contentData.getActionButton().title, new Object[0]);
                        ((FragmentNavigator) uiFragmentInterface).pushFragment(new SubNavigationFragment(contentData.getActionButton()), true);
                    }
                } else {
                    contentHandler.select(inlineViewHolder.inlineContainer, contentData, itemViewHolder.view, new NetworkParams(networkId));
                }
            }
        }
    }

    /**
     * A button_horizontal module with items becomes a ButtonHorizontalRow appended at the end, one
     * button per item, each drawn by a presenter built with this fragment. Returns whether a row
     * was added.
     */
    public final boolean addButtonRow(ModuleRequest moduleRequest) {
        if ("button_horizontal".equals(moduleRequest.templateId) && StringUtils.hasItems(moduleRequest.items)) {
            ArrayObjectAdapter buttonAdapter = new ArrayObjectAdapter(new TVButtonHorizontalItemPresenter(this));
            for (ContentData buttonItem : moduleRequest.items) {
                buttonAdapter.add(buttonItem);
            }
            ButtonHorizontalRow buttonHorizontalRow = new ButtonHorizontalRow(null, buttonAdapter);
            ArrayObjectAdapter rowsAdapter2 = rowsAdapter;
            rowsAdapter2.add(rowsAdapter2.size(), buttonHorizontalRow);
            return true;
        }
        return false;
    }

    @Override
    public String getPageName() {
        return dataProvider.getPageName();
    }

    /**
     * True only when itemPosition lies inside the adapter and holds content that the inline
     * handler has selected; a null adapter or a position of -1 gives false.
     */
    public final boolean isCurrentItemValid(ArrayObjectAdapter adapter) {
        if (adapter != null && adapter.size() > itemPosition && itemPosition > -1 && (adapter.get(itemPosition) instanceof ContentData) && contentHandler.isSelected((ContentData) adapter.get(itemPosition))) {
            return true;
        }
        return false;
    }

    /**
     * A full-bleed module becomes one FullBleedRowData row appended at the end. On the page named
     * "Network Page" the module's header flag is set first, changing the module object itself.
     */
    public final boolean addFeaturedRow(ModuleRequest moduleRequest) {
        if (isFullBleed(moduleRequest)) {
            if("Network Page".equals(getPageName())) {
                moduleRequest.showHeader = true;
            }
            ArrayObjectAdapter adapter = rowsAdapter;
            adapter.add(adapter.size(), new FullBleedRowPresenter.FullBleedRowData(moduleRequest));
            return true;
        }
        return false;
    }

    /**
     * Without arguments, networkId and networkTitle keep their current values.
     */
    public void readArguments() {
        if (getArguments() != null) {
            networkId = getArguments().getString("network");
            networkTitle = getArguments().getString("network_title");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        readArguments();
        rowSelectedListener = this;
        viewListener = this;
        ModulePresenterSelector modulePresenterSelector = new ModulePresenterSelector(getContext(), this);
        Constants.setupPresenterSelector(modulePresenterSelector);
        rowsAdapter = new ArrayObjectAdapter(modulePresenterSelector);
        dataProvider = createModuleDataSource();
        rowFactory = new ModuleRowFactory();
        contentLoader = new ContentActionHandler(uiFragmentInterface, overlayController);
        // NewInstanceFactory needs a no-argument ModuleViewModel constructor; scoping to this
        // fragment keeps one model across configuration changes.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ModuleViewModel.class);
        viewModel.state.observe(this, new ModuleObserver(this));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.module_container_layout, viewGroup, false);
        noResultsView = inflate.findViewById(R.id.no_results);
        // Kept across view recreation, so an existing handler is reused.
        if (contentHandler == null) {
            contentHandler = StringUtils.createRowSelector(uiFragmentInterface, overlayController, new ModuleListener(this));
        }
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the grid's selected row is past index 1, the title view is made invisible on start
        // (4 is View.INVISIBLE).
        if (modulesFragment != null && modulesFragment.getSelectedRowIndex() > 1) {
            modulesFragment.getTitleView().setVisibility(4);
        }
    }

    @Override
    @SuppressLint("CommitTransaction")
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        androidx.fragment.app.FragmentManager childFragmentManager = getChildFragmentManager();
        // The grid fragment is added only when it is missing from the child manager; after
        // recreation the restored one is kept and wired to this fragment again.
        ModuleGridFragment restoredFragment = (ModuleGridFragment) childFragmentManager.findFragmentByTag("ModulesFragment");
        // Rewiring happens when there is no grid yet, or when the restored grid is not the one
        // held. After recreation this instance holds null, so it takes the restored grid.
        if (restoredFragment == null || modulesFragment != restoredFragment) {
            modulesFragment = restoredFragment != null ? restoredFragment : createModulesFragment();
            ModuleGridFragment moduleGridFragment = modulesFragment;
            OnItemViewClickedListener listener = rowSelectedListener;
            // The click listener is replaced only when it differs from the one already set.
            if (moduleGridFragment.getOnItemViewClickedListener() != listener) {
                moduleGridFragment.setOnItemViewClickedListener(listener);
            }
            modulesFragment.setOnItemViewSelectedListener(viewListener);
            modulesFragment.setAdapter(rowsAdapter);
            // The data key is used as the title on both the fragment and its title view adapter.
            String title = dataProvider.getDataKey();
            modulesFragment.setTitle(title);
            TitleViewAdapter titleAdapter = modulesFragment.getTitleViewAdapter();
            if (titleAdapter != null) {
                titleAdapter.setTitle(title);
            }
            // Only a newly created grid needs a transaction; a restored one is already attached.
            if (restoredFragment == null) {
                androidx.fragment.app.FragmentTransaction transaction = childFragmentManager.beginTransaction();
                transaction.replace(R.id.module_fragment_container, modulesFragment, "ModulesFragment");
                transaction.commit();
            }
        }
        // A view recreated while modules are still held shows the kept rows without reloading.
        if (StringUtils.isEmpty(visibleModules)) {
            loadModules();
        }
    }

    /**
     * Called once, from onCreate, to supply the module source.
     */
    public abstract ModuleDataSource createModuleDataSource();
}
