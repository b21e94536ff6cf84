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
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.logo.ChannelLogoLoader;
import app.client.connect.platform.core.helpers.ScrollController;
import app.client.connect.platform.core.listeners.ActionClickListener;
import app.util.dictionary.ClientDictionary;
import app.content.util.logging.Logger;
import app.client.connect.platform.core.network.NetworkParams;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.recording.ui.ContentActionHandler;
import app.client.connect.platform.tv.modules.source.ModuleDataSource;
import app.tv.presenters.ButtonHorizontalItemPresenter;
import app.client.connect.platform.tv.presenters.ButtonHorizontalRow;
import app.tv.presenters.FullBleedRowPresenter;
import app.tv.presenters.InlineRowPresenter;
import app.client.connect.platform.tv.presenters.lists.ContentClickListener;
import app.client.connect.platform.tv.recordings.RecentlyRecordedFragment;
import app.client.connect.platform.tv.recordings.RecentlyRecordedMoviesFragment;
import app.client.connect.platform.tv.recordings.RecentlyRecordedSeriesFragment;
import app.client.connect.platform.tv.subnav.SubNavigationFragment;
import app.tv.ui.fragment.BaseTvFragment;
import app.client.connect.platform.tv.util.Constants;

import j0.g0_2;
import j0.h0_2;

import java.util.ArrayList;
import java.util.List;

import w.n.h.c0_2;
import w.n.h.e0_2;
import w.n.h.g1;
import w.n.h.i0_2;
import w.n.h.j0_2;
import w.n.h.n0;
import w.n.h.r0;
import w.n.h.t0;

/**
 * Base for pages built from a stream of modules, one row per loaded module; subclasses supply the
 * data source.
 */
public abstract class BaseModuleFragment extends BaseTvFragment implements i0_2, j0_2, ActionClickListener, ContentClickListener {
    public int itemPosition;
    public int rowIndex;
    public ModuleRequest currentModule;
    public ModuleGridFragment modulesFragment;
    public w.n.h.d rowsAdapter;
    public i0_2 rowSelectedListener;
    public j0_2 viewListener;
    public ModuleDataSource dataProvider;
    public ModuleRowFactory rowFactory;
    public h0_2 subscription;
    public ContentActionHandler contentLoader;
    /**
     * visibleModules lines up index by index with rowsAdapter rows, because bindItem maps a row
     * index to its module; loadedModules also keeps modules that are not loaded.
     */
    public List<ModuleRequest> visibleModules = new ArrayList();
    public List<ModuleRequest> loadedModules = new ArrayList();
    public View noResultsView;
    public ModuleViewModel viewModel;
    public ItemActionHandler contentHandler;
    public ScrollController scrollController = new ScrollController();
    public final ReferrerInfo referrerInfo = new ReferrerInfo();
    public String networkId;
    public String networkTitle;
    public static final String TAG4 = BaseModuleFragment.class.getSimpleName();

    @Override
    public void onActionClicked(w.n.h.a action, ContentData contentData) {
        // Only action-button items with action id 2 and a button attached open sub-navigation.
        if (ContentData.Type.ACTION_BUTTON == contentData.type && action.a == 2L && contentData.getActionButton() != null) {
            Logger.getInstance().log(TAG4, EventConstants.LogLevel.DEBUG, "Sub-navigation Selected - " + contentData.getActionButton().title, new Object[0]);
            ((FragmentNavigator) uiFragmentInterface).pushFragment(new SubNavigationFragment(contentData.getActionButton()), true);
        }
    }

    @Override
    public void onRecordingsRefresh() {
        if (contentHandler.isActive()) {
            contentHandler.dismissSelection();
        }
    }

    @Override
    public boolean handleKeyUp(KeyEvent keyEvent) {
        // Back first hides the overlay, then closes an active inline selection; with none active
        // it passes on to the base handler.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setOverlayVisible(false);
            if (contentHandler.isActive()) {
                dismissActiveSelection();
                return true;
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            // Paging closes any open inline selection before scrolling the grid.
            dismissActiveSelection();
            scrollController.pageUp(modulesFragment.S.g);
            return true;
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            dismissActiveSelection();
            scrollController.pageDown(modulesFragment.S.g);
            return true;
        }
        return super.handleKeyUp(keyEvent);
    }

    @Override
    public void onOverlayVisibilityChanged(boolean visible) {
        // Any overlay visibility change reloads all modules, and loadModules cancels the load
        // already running.
        loadModules();
    }

    @Override
    public void R(n0.a itemViewHolder, Object item, t0.b rowViewHolder, Object rowObject) {
        r0 row = (r0) rowObject;
        if (item instanceof ContentData) {
            currentContent = (ContentData) item;
            // Selecting inside an inline row restores the tile's clickability and marks a new
            // selection start before the handled check.
            if (rowViewHolder instanceof InlineRowPresenter.InlineViewHolder) {
                itemViewHolder.a_4.setClickable(true);
                contentHandler.markSelectionStart();
            }
            if (contentHandler.isHandled(currentContent)) {
                bindItem(itemViewHolder, item, rowViewHolder, row);
            }
        } else if(contentHandler != null) {
            contentHandler.resetSelection();
        }
        updateFocusScrollStrategy();
    }

    public ModuleGridFragment createModulesFragment() {
        return new ModuleGridFragment();
    }

    public static void showEmptyState(BaseModuleFragment baseModuleFragment, Throwable th) {
        // The empty state shows only when no module became visible; the rows are cleared and the
        // notice lasts 1000 ms.
        if (StringUtils.isEmpty(baseModuleFragment.visibleModules)) {
            baseModuleFragment.rowsAdapter.g();
            baseModuleFragment.noResultsView.setVisibility(0);
            AppManager.instance.getNotifier().show(ClientDictionary.getInstance().getString(R.string.empty_content_state_message), 1000L);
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
            // A network item always uses its own name as the network argument, overriding the
            // resolved logo name.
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

    public final w.n.h.d getNestedRowAt(int i) {
        // Returns the nested item adapter of row i, or null when the index is out of range or the
        // row is not a list row.
        if (rowsAdapter != null && rowsAdapter.c() > i && (rowsAdapter.c_3.get(i) instanceof c0_2)) {
            e0_2 adapter = ((c0_2) rowsAdapter.c_3.get(i)).c;
            if (adapter instanceof w.n.h.d) {
                return (w.n.h.d) adapter;
            }
        }
        return null;
    }

    public final void dismissActiveSelection() {
        if (contentHandler.isActive()) {
            contentHandler.cancelSelection();
            contentHandler.resetSelection();
        }
    }

    @SuppressLint({"RestrictedApi"})
    public final void updateFocusScrollStrategy() {
        // Only a page whose first visible module is full-bleed changes the scroll strategy; the
        // grid may not exist yet.
        if (!StringUtils.isNotEmptyList(visibleModules) || !isFullBleed(visibleModules.get(0))) {
            return;
        }
        BaseGridView baseGridView;
        w.n.c.a rowsFragment = modulesFragment.S;
        if (rowsFragment == null) {
            baseGridView = null;
        } else {
            baseGridView = rowsFragment.g;
        }
        if (baseGridView != null) {
            baseGridView.setFocusScrollStrategy(1);
        }
    }

    public final boolean isFullBleed(ModuleRequest moduleRequest) {
        return "full_bleed".equals(moduleRequest.templateId);
    }

    /**
     * Unsubscribes and clears the subscription, so a second call does nothing.
     */
    public final void cancelLoading() {
        h0_2 subscription2 = subscription;
        if (subscription2 != null) {
            subscription2.unsubscribe();
            subscription = null;
        }
    }

    public final void loadModules() {
        cancelLoading();
        setOverlayVisible(true);
        // Results arrive on the scheduler from j0.i0.b.a.a(); each subscription has its own
        // first-emission and header flags.
        subscription = dataProvider.loadModuleData().F(j0.i0.b.a.a()).L(new g0_2() {
            public boolean firstEmission = false;
            public boolean headerHandled = false;

            @Override
            public void onCompleted() {
                // A load that finishes with no emissions still clears the old rows, so stale
                // content from an earlier load is dropped.
                if (!firstEmission) {
                    loadedModules.clear();
                    visibleModules.clear();
                    rowsAdapter.g();
                }
                showEmptyState(BaseModuleFragment.this, null);
                setOverlayVisible(false);
                viewModel.modules = visibleModules;
                // The module list is published before the state change so the observer sees the
                // final list.
                viewModel.state.i("");
            }

            @Override
            public void onError(Throwable th) {
                setOverlayVisible(false);
                showEmptyState(BaseModuleFragment.this, th);
            }

            @Override
            public void onNext(Object obj) {
                ModuleRequest moduleRequest = (ModuleRequest) obj;
                // The first emission of a reload replaces the previous rows instead of appending
                // to them.
                if (!firstEmission) {
                    loadedModules.clear();
                    visibleModules.clear();
                    rowsAdapter.g();
                    setOverlayVisible(false);
                }
                loadedModules.add(moduleRequest);
                if (moduleRequest.isLoaded()) {
                    boolean addFeaturedRow = addFeaturedRow(moduleRequest);
                    boolean addButtonRow = addButtonRow(moduleRequest);
                    // Featured and button rows add themselves; only modules matching neither get a
                    // factory row, and each loaded module adds one row, keeping rows and
                    // visibleModules aligned.
                    if (!(addFeaturedRow || addButtonRow)) {
                        w.n.h.d adapter = rowsAdapter;
                        c0_2 createRow = rowFactory.createRow(moduleRequest, contentLoader);
                        adapter.d(adapter.c_3.size(), createRow);
                    }
                    visibleModules.add(moduleRequest);
                    // Only the first loaded module sets the header offset: full-bleed gets 0 and a
                    // button row gets the action offset.
                    if (!headerHandled && isFullBleed(moduleRequest)) {
                        w.n.c.k rowsFragment = modulesFragment.S;
                        if (rowsFragment != null) {
                            rowsFragment.F0(0);
                        }
                    }
                    if (!headerHandled && "button_horizontal".equals(moduleRequest.templateId)) {
                        modulesFragment.applyActionButtonOffset();
                    }
                    headerHandled = true;
                }
                // After the first emission the no-results view is hidden (8 is GONE), and the grid
                // takes focus only if the page is visible.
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
    public void bindItem(n0.a itemViewHolder, Object item, t0.b rowViewHolder, r0 row) {
        // currentModule comes from the row index and is null when the row is past visibleModules;
        // the title lookup below then fails.
        currentModule = null;
        if ((item instanceof ContentData) && uiFragmentInterface != null) {
            ContentData contentData = (ContentData) item;
            c0_2 listRow = (c0_2) row;
            itemPosition = Constants.getItemPosition(contentData, listRow);
            rowIndex = rowsAdapter.c_3.indexOf(row);
		    currentModule = rowIndex < visibleModules.size() ? visibleModules.get(rowIndex) : null;
            referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.mValue;
            referrerInfo.ReferrerSourceTitle = currentModule.title;
            referrerInfo.ReferrerSourceQuery = currentModule.key;
            // Referrer positions are 1-based; for example the first row gives "1".
            referrerInfo.ReferrerRowPosition = Integer.toString(rowsAdapter.c_3.indexOf(listRow) + 1);
            referrerInfo.ReferrerSourceTemplateId = currentModule.templateId;
            referrerInfo.ReferrerSourceListItemPosition = Integer.toString(Constants.getItemPosition(contentData, listRow) + 1);
            Logger.getInstance().referrerEvents.fillWith(referrerInfo);
            // The "See More" tile opens the recently recorded screens for those two ids, and a See
            // All grid for any other module.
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
                itemViewHolder.a_4.setClickable(false);
                if (ContentData.Type.NETWORK.equals(contentData.type)) {
                    showNetworkContent(contentData);
                } else if (ContentData.Type.SERVICE.equals(contentData.type)) {
                    showServiceContent(contentData.getServiceId());
                } else if (ContentData.Type.ACTION_BUTTON.equals(contentData.type)) {
                    if (contentData.getActionButton() != null) {
                        Logger.getInstance().log(TAG4, EventConstants.LogLevel.DEBUG, "Sub-navigation Selected - " + contentData.getActionButton().title, new Object[0]);
                        ((FragmentNavigator) uiFragmentInterface).pushFragment(new SubNavigationFragment(contentData.getActionButton()), true);
                    }
                } else {
                    contentHandler.handleSelection(inlineViewHolder.inlineContainer, contentData, itemViewHolder.a_4, new NetworkParams(networkId));
                }
            }
        }
    }

    public final boolean addButtonRow(ModuleRequest moduleRequest) {
        // A button row is added only for the button template with at least one item; an empty
        // button module falls through to a factory row.
        if ("button_horizontal".equals(moduleRequest.templateId) && StringUtils.hasItems(moduleRequest.items)) {
            w.n.h.d buttonAdapter = new w.n.h.d(new ButtonHorizontalItemPresenter(this));
            for (ContentData buttonItem : moduleRequest.items) {
                buttonAdapter.e(buttonItem);
            }
            ButtonHorizontalRow buttonHorizontalRow = new ButtonHorizontalRow(null, buttonAdapter);
            w.n.h.d rowsAdapter2 = rowsAdapter;
            rowsAdapter2.d(rowsAdapter2.c_3.size(), buttonHorizontalRow);
            return true;
        }
        return false;
    }

    @Override
    public String getPageName() {
        return dataProvider.getPageName();
    }

    public final boolean isCurrentItemValid(w.n.h.d adapter) {
        // itemPosition must lie within [0, count) and point at content the handler accepts.
        if (adapter != null && adapter.c() > itemPosition && itemPosition > -1 && (adapter.a(itemPosition) instanceof ContentData) && contentHandler.isHandled((ContentData) adapter.a(itemPosition))) {
            return true;
        }
        return false;
    }

    public final boolean addFeaturedRow(ModuleRequest moduleRequest) {
        if (isFullBleed(moduleRequest)) {
            // On the network page, full-bleed modules are changed to show their header.
            if("Network Page".equals(getPageName())) {
                moduleRequest.showHeader = true;
            }
            w.n.h.d adapter = rowsAdapter;
            adapter.d(adapter.c_3.size(), new FullBleedRowPresenter.FullBleedRowData(moduleRequest));
            return true;
        }
        return false;
    }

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
        // The fragment is its own row-selected and view listener; these are wired into the grid in
        // onViewCreated.
        rowSelectedListener = this;
        viewListener = this;
        ModulePresenterSelector modulePresenterSelector = new ModulePresenterSelector(getContext(), this);
        Constants.registerPresenterSelector(modulePresenterSelector);
        rowsAdapter = new w.n.h.d(modulePresenterSelector);
        dataProvider = createModuleDataSource();
        rowFactory = new ModuleRowFactory();
        contentLoader = new ContentActionHandler(uiFragmentInterface, overlayController);
        viewModel = (ModuleViewModel) w.n.a.D(this).a(ModuleViewModel.class);
        viewModel.state.e(this, new ModuleObserver(this));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.module_container_layout, viewGroup, false);
        noResultsView = inflate.findViewById(R.id.no_results);
        // The content handler is created once and kept across view recreation.
        if (contentHandler == null) {
            contentHandler = StringUtils.createContentHandler(uiFragmentInterface, overlayController, new ModuleListener(this));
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
        // If a row past index 1 is selected, the title view is hidden (4 is INVISIBLE).
        if (modulesFragment != null && modulesFragment.getSelectedRowIndex() > 1) {
            modulesFragment.h_3.setVisibility(4);
        }
    }

    @Override
    @SuppressLint("CommitTransaction")
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        w.l.a.h childFragmentManager = getChildFragmentManager();
        // The grid fragment is added only when it is missing from the child manager; after
        // recreation the restored one is kept and modulesFragment is not set here.
        if (childFragmentManager.b("ModulesFragment") == null) {
            modulesFragment = createModulesFragment();
            ModuleGridFragment moduleGridFragment = modulesFragment;
            i0_2 listener = rowSelectedListener;
            // The listener is pushed into an existing rows fragment only when it changed.
            if (moduleGridFragment.W != listener) {
                moduleGridFragment.W = listener;
                if (moduleGridFragment.S != null) {
                    moduleGridFragment.S.I0(listener);
                }
            }
            modulesFragment.V = viewListener;
            modulesFragment.I0(rowsAdapter);
            String title = (String) (modulesFragment.g_2 = dataProvider.getDataKey());
            g1 titleAdapter = modulesFragment.i;
            if (titleAdapter != null) {
                titleAdapter.e(title);
            }
            w.l.a.a transaction = new w.l.a.a((w.l.a.i) childFragmentManager);
            transaction.l(R.id.module_fragment_container, modulesFragment, "ModulesFragment");
            transaction.g();
        }
        // Modules reload only when none are visible, so a view recreated after loading keeps its
        // rows.
        if (StringUtils.isEmpty(visibleModules)) {
            loadModules();
        }
    }

    public abstract ModuleDataSource createModuleDataSource();
}
