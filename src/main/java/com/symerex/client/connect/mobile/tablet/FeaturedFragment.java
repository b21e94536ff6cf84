/*
 * Shows a vertical list of featured modules streamed from a repository through one Rx subscription
 * at a time. startLoading subscribes; each emitted ModuleRequest is appended to loadedItems and,
 * when displayable, wrapped as a ModuleItem in displayedItems, unless rows are already shown and
 * the load isn't forced, in which case handleItemUpdate patches, inserts or removes a single row.
 * finishLoading and handleLoadError end a load and set dataLoaded, which onCreateView and onResume
 * check to decide whether to load again. onStart starts two interval timers, one for this screen
 * and one for the shared view model, and onStop cancels both.
 */
package com.symerex.client.connect.mobile.tablet;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amarillo.tv.platform.R;
import com.google.android.material.appbar.AppBarLayout;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import app.env.ApiEnvironment;
import app.content.util.ContentUtils;
import app.config.overrides.ConfigOverrides;
import e.a.a.a.b.dialog.alert.ErrorDialog;
import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.client.core.shared.content.featured.repository.FeaturedRepository;
import app.client.core.shared.content.featured.repository.FeaturedRepositoryImpl;
import app.ui.screen.BaseFragment;
import app.client.core.shared.ui.featured.AppBarScrollListener;
import app.client.core.shared.ui.featured.FeaturedLoader;
import app.client.core.shared.ui.featured.FeaturedViewModel;
import app.client.core.shared.ui.featured.ItemsObserver;
import app.client.core.shared.ui.featured.PeriodicRefreshAction;
import app.client.core.shared.ui.featured.RefreshTimerAction;
import app.ui.module.SearchItemAdapter;
import app.client.core.shared.ui.module.section.ModuleItem;
import app.playback.resume.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FeaturedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
    public TextView emptyView;
    public SearchItemAdapter adapter;
    public RecyclerView recyclerView;

    public ProgressBar loadingSpinner;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Every module received, in arrival order, including ones that aren't displayable;
     * handleItemUpdate uses this order to find where a late module belongs in displayedItems.
     */
    public List<ModuleRequest> loadedItems;
    /**
     * Backing list of the adapter, which is built over this same list, so rows change by mutating
     * it in place and then sending the matching notify call.
     */
    public List<ModuleItem> displayedItems;

    public FeaturedRepository repository;
    public AppBarScrollListener scrollListener;
    public FeaturedViewModel viewModel;

    /**
     * Set only when a load finishes with at least one displayed row and cleared on a load error;
     * while false, onCreateView and onResume start a new load.
     */
    public boolean dataLoaded = false;
    public boolean isResumed = false;

    /**
     * A value of -1 means not yet stamped; the first onCreateView sets it, and onStart measures
     * idle time from it to delay the first timer tick.
     */
    public long lastRefreshTime = -1L;

    /**
     * When set, finishLoading applies it to the layout manager once a load shows rows, then clears
     * it so it is applied only once.
     */
    public Parcelable savedLayoutState;

    /**
     * Non-null and still subscribed means a load is in flight, and startLoading then returns
     * without starting another.
     */
    public Subscription refreshSubscription;
    public Subscription refreshTimerSubscription;

    /**
     * Loads the config overrides and applies the refresh-period preference before reading the
     * value; onStart uses the result as a number of seconds.
     */
    public final int getRefreshPeriod()
    {
        ConfigOverrides.settings.load();
        ConfigOverrides.applyInt(R.string.pref_feature_refresh_period);
        return AppManager.getAppComponent().config().getInt("featured_screen_refresh_time_period");
    }

    public FeaturedRepository createRepository()
    {
        return new FeaturedRepositoryImpl(AppManager.getAppComponent().contentRepository(), getContext());
    }

    // S E T U P
    // ***********************************************

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // our feature view will refresh if there are new items loaded by the startup data task
        viewModel = new androidx.lifecycle.ViewModelProvider(getActivity(), new androidx.lifecycle.ViewModelProvider.NewInstanceFactory()).get(FeaturedViewModel.class);
        // The activity is the lifecycle owner here, not this fragment, so onDestroy removes the
        // observers explicitly with that same owner.
        viewModel.loadedIds.observe(getActivity(), new ItemsObserver(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.featured_fragment, container, false);

        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Create or reuse our grid item list
        if (StringUtils.isNullOrEmpty(displayedItems))
        {
            displayedItems = new ArrayList<>();
        }
        // Null or empty lists are replaced; non-empty ones are kept so a recreated view keeps its
        // rows.
        if (StringUtils.isNullOrEmpty(loadedItems))
        {
            loadedItems = new ArrayList<>();
        }

        // scroll listener tied to the app bar
        AppBarLayout tabLayout = (AppBarLayout) getActivity().findViewById(R.id.app_bar_layout);
        // onStart adds this listener to the list and onStop clears it, so it only gets scroll
        // events while the fragment is started.
        scrollListener = new AppBarScrollListener(tabLayout);

        // initialize our repository
        repository = createRepository();

        // setup our swipe refresh
        swipeRefresh = (SwipeRefreshLayout) layout.findViewById(R.id.featured_fragment_refresh);
        swipeRefresh.setColorSchemeResources(R.color.highlight);
        swipeRefresh.setOnRefreshListener(this);

        loadingSpinner = (ProgressBar) layout.findViewById(R.id.featured_fragment_spinner);
        emptyView = (TextView) layout.findViewById(R.id.no_data);

        // A new adapter and a load are needed on first view creation or when the last load did not
        // end with rows; otherwise the kept adapter and its rows are reattached as they are. The
        // adapter must exist before startLoading, because the subscriber uses it.
        if (adapter == null || !dataLoaded)
        {
            loadingSpinner.setVisibility(View.VISIBLE);
            adapter = new SearchItemAdapter<>(displayedItems, getActivity());
            startLoading();
        }

        recyclerView.setAdapter(adapter);

        // Only the first view creation stamps the time, so recreating the view does not push back
        // the next scheduled refresh.
        if (lastRefreshTime < 0L)
        {
            lastRefreshTime = ApiEnvironment.now();
        }

        return layout;
    }

    @Override
    public void onDestroy()
    {
        // remove all observers
        viewModel.loadedIds.removeObservers(getActivity());
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // The adapter field outlives the view and is reattached in onCreateView, so it is detached
        // from the old RecyclerView here; the listener and spinner are also cleared.
        recyclerView.setAdapter(null);
        swipeRefresh.setOnRefreshListener(null);
        swipeRefresh.setRefreshing(false);

        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        unsubscribeRefresh();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Any in-flight load is cancelled here; if it had not finished, dataLoaded is still false
        // and onResume starts it again.
        unsubscribeRefresh();

        if (swipeRefresh != null && swipeRefresh.isRefreshing())
        {
            swipeRefresh.setRefreshing(false);
        }

        isResumed = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        isResumed = true;

        if (!dataLoaded)
        {
            startLoading();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (recyclerView != null)
        {
            // Saved under the same key that onViewStateRestored reads back.
            Parcelable layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("classname.recycler.layout", layoutState);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        recyclerView.addOnScrollListener(scrollListener);

        // Start Timer
        int interval = getRefreshPeriod();

        int period = getRefreshPeriod();
        long idleTime = ApiEnvironment.now() - lastRefreshTime;
        // Example: with a period of 300 and 120 since the last refresh, the first tick comes after
        // 180 seconds and then every 300; once 300 or more has passed, it fires at once.
        long startDelay = idleTime >= period ? 0 : period - idleTime;

        refreshTimerSubscription = Observable.interval(startDelay, interval, TimeUnit.SECONDS)
                                     .observeOn(AndroidSchedulers.mainThread())
                                     .subscribe(new RefreshTimerAction(this));

        // view model refresh every 1800 seconds
        viewModel.refreshTimer = Observable.interval(ApiEnvironment.refreshDelay(), 1800, TimeUnit.SECONDS)
                                     .observeOn(AndroidSchedulers.mainThread())
                                     .subscribe(new PeriodicRefreshAction<>(viewModel));
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // unsubscribe from the updates and all refreshes
        recyclerView.clearOnScrollListeners();

        // Both timers run only between onStart and onStop; onStart creates new ones each time, so
        // the old ones are stopped here.
        if (refreshTimerSubscription != null && !refreshTimerSubscription.isUnsubscribed())
        {
            refreshTimerSubscription.unsubscribe();
        }

        Subscription viewModelTimer = viewModel.refreshTimer;
        if (viewModelTimer != null)
        {
            viewModelTimer.unsubscribe();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        // The scroll position is restored only when a bundle exists and the view has been created.
        if (savedInstanceState != null)
        {
            if (recyclerView != null)
            {
                Parcelable layoutState = savedInstanceState.getParcelable("classname.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
            }
        }
    }

    // L O A D I N G
    // *******************************************************

    public final void startLoading()
    {
        // Keeps at most one load running; a call while a load is in progress, such as a
        // pull-to-refresh, is dropped, and the running load keeps its own mode.
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed())
        {
            return;
        }

        // subscribe to the repository's featured items
        refreshSubscription = repository.loadItems()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnNext(new FeaturedLoader(this))
                                        .subscribe(new rx.Subscriber() {
                                            
                                            // False until this subscription emits; in the rebuild
                                            // path, the first item clears the old rows, and if
                                            // nothing arrives, onCompleted clears them.
                                            public boolean hasReceivedItem = false;
            
                                            // False when items are already shown and this is not a
                                            // forced refresh; then updates patch rows in place
                                            // instead of rebuilding the list.
                                            public boolean wasEmpty = displayedItems.isEmpty() || forceRefresh;

                                            @Override
                                            public void onCompleted()
                                            {
                                                // A load that emits nothing empties both lists, so
                                                // finishLoading then sees no rows and shows the
                                                // empty view.
                                                if (!hasReceivedItem)
                                                {
                                                    displayedItems.clear();
                                                    loadedItems.clear();
                                                    adapter.notifyDataSetChanged();
                                                }
                                                finishLoading(FeaturedFragment.this);
                                            }


                                            @Override
                                            public void onError(Throwable e)
                                            {
                                                handleLoadError(FeaturedFragment.this, e);
                                            }


                                            @Override
                                            public void onNext(Object t)
                                            {
                                                ModuleRequest content = (ModuleRequest) t;
                                                // wasEmpty is fixed when the subscriber is created,
                                                // so every emission of one load takes the same
                                                // branch.
                                                if (!wasEmpty)
                                                {
                                                    // on a refresh, only update this section's existing view holder
                                                    loadingSpinner.setVisibility(View.GONE);
                                                    hasReceivedItem = true;
                                                    handleItemUpdate(FeaturedFragment.this, content);
                                                }
                                                else
                                                {
                                                    // Old rows are cleared only when the first new item
                                                    // arrives, so the previous content stays on screen
                                                    // until replacement data comes in.
                                                    if (!hasReceivedItem)
                                                    {
                                                        displayedItems.clear();
                                                        loadedItems.clear();
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                    hasReceivedItem = true;

                                                    swipeRefresh.setRefreshing(false);
                                                    emptyView.setVisibility(View.GONE);

                                                    // add our item to our master list
                                                    loadedItems.add(content);
                                                    // Modules that are not displayable stay in
                                                    // loadedItems only, so later updates can still count
                                                    // positions around them.
                                                    if (content.isDisplayable())
                                                    {
                                                        markFullBleed(content);
                                                        // add new item 
                                                        displayedItems.add(new ModuleItem(content, ContentUtils
                                                            .createLayoutStrategy(content.layoutType)));
                                                        // Each displayable module is appended at the end, so
                                                        // displayedItems keeps the same relative order as
                                                        // loadedItems.
                                                        adapter.notifyItemInserted(displayedItems.size() - 1);
                                                        loadingSpinner.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        });
    }

    /**
     * Sets fullBleed only when getTitle() is exactly "DetailPage/Network/" and the layout type is
     * "full_bleed"; otherwise the module is left unchanged.
     */
    public final void markFullBleed(ModuleRequest item)
    {
        if ("DetailPage/Network/".equals(getTitle()) && "full_bleed".equals(item
            .layoutType))
        {
            item.fullBleed = true;
        }
    }

    // I N F O R M A T I O N   I T E M   U P D A T E S
    // ********************************************

    public static void handleItemUpdate(FeaturedFragment self, ModuleRequest module)
    {
        self.markFullBleed(module);

        // The row is found by matching request id; item stays null and itemPosition stays -1 when
        // no displayed row has this id.
        ModuleItem item = null;
        int itemPosition = -1;

        // first we'll search for the already loaded item
        for (ModuleItem displayedItem : self.displayedItems)
        {
            Object request = displayedItem.request;
            if (((ModuleRequest) request).id.equals(module.id))
            {
                item = displayedItem;
                itemPosition = self.displayedItems.indexOf(item);
                break;
            }
        }

        // item isn't loaded yet - we need to find a place to insert it
        if (item == null)
        {
            // A module with no row gets one only if it is displayable and its id is already in
            // loadedItems; otherwise nothing changes.
            if (module.isDisplayable())
            {
                int desiredPosition = -1;
                int displayedBefore = 0;
                for (ModuleRequest existingItem : self.loadedItems)
                {
                    Object request = existingItem;
                    if (((ModuleRequest) request).id.equals(module.id))
                    {
                        // The insert position in displayedItems is the number of earlier loaded
                        // modules that are currently displayed.
                        desiredPosition = displayedBefore;
                        break;
                    }
                    // Example: loadedItems A, B, C with A and C shown and B arriving displayable;
                    // the scan counts A, stops at B, and inserts B at 1, between A and C.
                    if (isDisplayed(self, existingItem))
                    {
                        displayedBefore++;
                    }
                }
                // A module whose id is not in loadedItems leaves desiredPosition at -1 and is not
                // shown; this path never adds to loadedItems.
                if (desiredPosition != -1)
                {
                    // create a layout strategy
                    self.displayedItems.add(desiredPosition, new ModuleItem(module, ContentUtils
                        .createLayoutStrategy(module.layoutType)));
                    self.adapter.notifyItemInserted(desiredPosition);
                }
            }
        }
        else
        {
            // replace our loaded item with the updated item (if it has data yet)
            if (StringUtils.hasText(module.title))
            {
                ModuleItem replacement = new ModuleItem(module,
                    ContentUtils.createLayoutStrategy(module.layoutType));
                // The row is only notified when a matching element was actually replaced; a null
                // payload makes the adapter rebind that row in full.
                if (Collections.replaceAll(self.displayedItems, item, replacement))
                {
                    self.adapter.notifyItemRangeChanged(itemPosition, 1, null);
                }
            }
            else
            {
                // seems our item has no displayable data, so just remove it
                self.displayedItems.remove(itemPosition);
                self.adapter.notifyItemRangeRemoved(itemPosition, 1);
            }
        }
    }

    /**
     * Linear scan by id; handleItemUpdate calls it once for each earlier loaded module, so the
     * cost grows with both list sizes.
     */
    private static boolean isDisplayed(FeaturedFragment self, ModuleRequest module)
    {
        for (ModuleItem displayedItem : self.displayedItems)
        {
            if (((ModuleRequest) displayedItem.request).id.equals(module.id))
            {
                return true;
            }
        }
        return false;
    }

    // E R R O R   H A N D L I N G
    // *****************************

    public static void handleLoadError(FeaturedFragment self, Throwable exception)
    {
        self.swipeRefresh.setRefreshing(false);

        // Errors that are not a SimpleException get a null type, and so count as something other
        // than DATA_ERROR.
        ErrorType errorType = exception instanceof SimpleException ?
            ((SimpleException) exception).getErrorType() :
            null;

        // The dialog appears only while the fragment is resumed, and never for DATA_ERROR; the
        // rest of the cleanup runs either way.
        if (exception != null && errorType != ErrorType.DATA_ERROR && self.isResumed)
        {
            new ErrorDialog.ErrorDialogBuilder(exception).showDefault();
        }

        self.loadingSpinner.setVisibility(View.GONE);
        // Rows already on screen are kept after an error; the empty view shows only when there are
        // none.
        if (self.displayedItems.isEmpty())
        {
            self.emptyView.setVisibility(View.VISIBLE);
        }
        // Clearing dataLoaded makes the next onResume retry the load, and clearing forceRefresh
        // makes the next load choose its mode from whether rows are shown.
        self.dataLoaded = false;
        self.forceRefresh = false;
    }

    /**
     * Called once the featured items finished loading.
     */
    public static void finishLoading(FeaturedFragment self)
    {
        if (self.displayedItems.isEmpty())
        {
            self.emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            // dataLoaded stays false when the load ended with no rows, so onResume will try again.
            self.dataLoaded = true;
            if (self.savedLayoutState != null)
            {
                self.recyclerView.getLayoutManager().onRestoreInstanceState(self.savedLayoutState);
                self.savedLayoutState = null;
            }
        }

        // clean up our pending list
        self.viewModel.pendingIds.clear();
        // The set held by the view model is cleared in place without setting a new value, so its
        // observers are not notified of this reset.
        HashSet<String> seen = self.viewModel.loadedIds.getValue();
        if (seen != null)
        {
            seen.clear();
        }

        self.swipeRefresh.setRefreshing(false);
        self.loadingSpinner.setVisibility(View.GONE);

        // Reset after each load, so only the load started by onRefresh is forced to rebuild the
        // list.
        self.forceRefresh = false;
    }

    // P U B L I C   A P I ' S
    // ******************************************

    @Override
    public void onRefresh()
    {
        // forceRefresh makes the next subscriber rebuild the list instead of patching rows.
        forceRefresh = true;
        startLoading();
    }

    public final void unsubscribeRefresh()
    {
        // The field is set to null as well, so the guard in startLoading allows a new load right
        // away.
        if (refreshSubscription != null)
        {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
    }

    @Override
    public void refreshUI(String eventName)
    {
        // Cancels any load, then clears both lists so the new subscriber sees no rows and rebuilds
        // the list from the first item.
        if ("com.symerex.mobiconnect.REFRESH_UI".equals(eventName))
        {
            loadingSpinner.setVisibility(View.VISIBLE);
            unsubscribeRefresh();
            displayedItems.clear();
            loadedItems.clear();
            adapter.notifyDataSetChanged();
            startLoading();
        }
        else if ("com.symerex.vending.SUBSCRIPTION_CHANGED".equals(eventName) && adapter != null)
        {
            // Only rebinds the existing rows; no data is reloaded.
            adapter.notifyDataSetChanged();
        }
        else if ("com.symerex.mobiconnect.DMA_UPDATE".equals(eventName))
        {
            // Loads without clearing, so with rows shown and no forced refresh, each module
            // patches its row in place; the call is dropped if a load is already running.
            startLoading();
        }
    }

    @Override
    public String getTitle()
    {
        return "Home";
    }
}
