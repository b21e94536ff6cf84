/*
 * Builds the TV home screen as a vertical list of rows hosted in a child fragment: row 0 holds the
 * main menu items and row 1, when present, holds recently watched content cards. onViewCreated
 * creates the row adapter and attaches the child fragment. Menu items arrive through the view
 * model observer MenuUpdateAction, which also inserts the recents row. Recents content is queried
 * in loadRecentlyWatched and applied on the main thread by RecentsLoadAction. Selection and click
 * listeners hand the focused card to RecentsController for previews and playback, and pending
 * "home", "menu" or "recents" flow actions wait in flowAction until the fragment is visible and
 * resumed or the recents data arrives.
 */
package app.tv.ui.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.menu.MenuItem;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import app.tv.ui.presenters.ContentCardPresenter;
import app.tv.presenters.InlineRowPresenter;
import app.loading.ChannelChangeHelper;
import app.loading.dialog.ContentDialogHelper;
import app.playback.resume.FlowRouter;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.playback.resume.TvControllerFragment;
import app.tv.ui.menu.EpisodeListFragment;
import com.symerex.client.connect.core.Constants;
import app.recording.ui.ContentActionHandler;
import app.content.util.ContentUtils;
import app.util.ChannelBlackoutUtils;
import app.util.dictionary.ClientDictionary;
import app.playback.policy.MediaSessionHolder;
import app.playback.policy.PlaybackPolicy;
import app.channel.model.Channel;
import app.tv.common.viewmodel.MenuViewModel;
import app.query.ContentQuery;
import app.env.ApiEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rx.schedulers.Schedulers;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.lifecycle.ViewModelProvider;

import rx.android.schedulers.AndroidSchedulers;

public class MainMenuFragment
  extends BaseTvFragment
{
  public static final String TAG = MainMenuFragment.class.getSimpleName();
  /**
   * Row adapter for the child list; index 0 holds the menu items row, and index 1 holds the
   * recently watched row while it is attached.
   */
  public ArrayObjectAdapter menuAdapter;
  /**
   * Pending recents query; it is cancelled before each new load and in onStop, so only the latest
   * query delivers a result to RecentsLoadAction.
   */
  public rx.Subscription recentsSubscription;
  /**
   * Recording change stream, subscribed in onViewCreated and cancelled in onDestroyView, so it
   * lasts as long as the view rather than the fragment.
   */
  public rx.Subscription recordingSubscription;
  public EpisodeListFragment navPresenter;
  public ContentCardPresenter presenter;
  public RecentsController recentsController;
  /**
   * Profile that the shown recents belong to; onStart compares it with the active profile and
   * clears the row when they differ.
   */
  public String profileId;
  public MenuViewModel viewModel;
  public TabRowPresenter menuSource;
  /**
   * Created by MenuUpdateAction or RecentsLoadAction and null until then; clearRecentlyWatched
   * keeps the object but nulls its header to mark it as detached.
   */
  public ListRow recentRow;
  public ArrayObjectAdapter recentAdapter;
  /**
   * Time of the last accepted click in milliseconds from ApiEnvironment, used by the one-second
   * click guard.
   */
  public long lastClickTime = 0L;
  /**
   * True while the recents row is in menuAdapter; clearRecentlyWatched resets it so the next menu
   * update can add the row again.
   */
  public boolean recentsAdded = false;
  /**
   * Reacts to the vertical list moving between rows: row 0 collapses the list and reports the main
   * navigation section, row 1 expands it for recents. The comparison with getSelectedPosition
   * skips that work when the reported position is already selected, but the RowSelectedRunnable is
   * posted for every callback.
   */
  public OnChildViewHolderSelectedListener scrollListener = new OnChildViewHolderSelectedListener()
  {
    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition)
    {
      EpisodeListFragment navFragment = navPresenter;
      if (navFragment.getSelectedPosition() != position) {
        if (position == 0)
        {
          navFragment.setExpand(false);
          recentsController.onRowChanged(menuAdapter, navPresenter, false);
          ((TvControllerFragment)overlayController).setSection("Main Navigation");
        }
        else if (position == 1)
        {
          navFragment.setExpand(true);
          recentsController.onRowChanged(menuAdapter, navPresenter, true);
          ((TvControllerFragment)overlayController).setSection("Recently Watched");
        }
      }
      // Posting defers the runnable to a later main handler message, after this callback has
      // returned.
      mainHandler.post(new RowSelectedRunnable(this, position));
    }
  };
  public OnItemViewClickedListener itemClickListener = new OnItemViewClickedListener()
  {
    @Override
    public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
    {
      // Ignore clicks that follow the previous one within a second
      long now = ApiEnvironment.nowMillis();
      if (now - lastClickTime >= 1000L)
      {
        // lastClickTime changes only for accepted clicks, so the window runs from the last
        // accepted one: accepted at 10000 ms, a click at 10500 ms gives 500 < 1000 and is dropped,
        // one at 11000 ms gives 1000 and is accepted.
        lastClickTime = ApiEnvironment.nowMillis();
        BaseTvFragment currentFragment = ((FragmentNavigator)uiFragmentInterface).mCurrentFragment;
        if (currentFragment != null)
        {
          ChannelChangeHelper channelChangeHelper = currentFragment.channelChangeHelper;
          if (channelChangeHelper != null) {
            // Drops any channel change request still pending on the currently shown fragment
            // before new content starts playing.
            channelChangeHelper.pendingRequest = null;
          }
        }
        // Items that are not ContentData are ignored by this listener.
        if (item instanceof ContentData)
        {
          RecentsController controller = recentsController;
          ContentDialogHelper.playContent((ContentData)item, controller.host, controller.overlay, true);
        }
      }
    }
  };
  public OnItemViewSelectedListener itemSelectedListener = new OnItemViewSelectedListener()
  {
    @Override
    public void onItemSelected(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
    {
      // Every selection resets the controller first; only a channel card in an inline row then
      // schedules a new preview.
      recentsController.reset();
      if (rowViewHolder instanceof InlineRowPresenter.InlineViewHolder)
      {
        // Focus is requested only when a card view was reported for this selection.
        if (viewHolder != null) {
          ((DraweeCardView)viewHolder.view).requestFocus();
        }
        // Casting null succeeds, so a null item simply skips the channel branch.
        ContentData data = (ContentData)item;
        if (data != null && data.type == ContentData.Type.CHANNEL)
        {
          Channel channel = data.channel;
          RecentsController controller = recentsController;
          controller.selectedViewHolder = viewHolder;
          controller.selectedChannel = channel;
          // Restart the delayed channel preview for the newly selected card
          controller.handler.removeCallbacks(controller.previewRunnable);
          // With the 500 ms delay, moving across several cards within half a second leaves only
          // the last card's preview pending.
          controller.handler.postDelayed(controller.previewRunnable, 500L);
        }
      }
    }
  };
  
  /**
   * Empties and detaches the recents row. Nulling the header is the marker RecentsLoadAction
   * checks to decide whether the row must be rebuilt and re-inserted at index 1. Each step is
   * null-guarded, so this can run before the row exists.
   */
  public final void clearRecentlyWatched()
  {
    if (recentAdapter != null) {
      recentAdapter.clear();
    }
    if (recentRow != null)
    {
      recentRow.setHeaderItem(null);
      menuAdapter.remove(recentRow);
    }
    recentsAdded = false;
  }
  
  /**
   * Consumes a pending "home" or "menu" action by returning selection to the first menu item; any
   * other action name stays pending.
   */
  public final void handleHomeFlow()
  {
    if (flowAction != null)
    {
      String name = flowAction.getName();
      if ((name.equals("home")) || (name.equals("menu")))
      {
        resetToMainNavigation();
        flowAction = null;
      }
    }
  }
  
  /**
   * Starts a fresh recents query unless lite UX mode is on. The previous load is cancelled first,
   * the query asks for non-hidden items of the playable types, and results are read on the io
   * scheduler and delivered on the main thread, where RecentsLoadAction updates the adapters.
   */
  public final void loadRecentlyWatched()
  {
    if (AppManager.appComponent.getProfileManager().isLiteUXMode()) {
      return;
    }
    if ((recentsSubscription != null) && (!recentsSubscription.isUnsubscribed()))
    {
      recentsSubscription.unsubscribe();
      recentsSubscription = null;
    }
    ContentDataSource<?> source = ContentUtils.createDataSource(ContentDataSource.Type.RECENTLY_WATCHED);
    // VOD entries are requested only while PlaybackPolicy reports VOD as playable now.
    List types = PlaybackPolicy.isVodPlayableNow() ? Arrays.asList(new String[] { "channel", "vod", "recording", "program" })
            : Arrays.asList(new String[] { "channel", "recording", "program" });
    // The HashSet drops duplicate types but not their order, so the joined types string can list
    // them in any order.
    HashSet typeSet = new HashSet<>();
    ContentQuery query = new ContentQuery();
    typeSet.addAll(types);
    query.hidden = Boolean.FALSE.toString();
    if (!typeSet.isEmpty()) {
      query.types = StringUtils.join(typeSet);
    }
    // take(15) caps the emissions at 15 before toList gathers them into the single list that
    // RecentsLoadAction receives; errors go to RecentsErrorAction instead.
    recentsSubscription = source.load(query).subscribeOn(Schedulers.io()).take(15).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(new RecentsLoadAction(this), new RecentsErrorAction(this));
  }
  
  /**
   * Collapses the list and selects the menu row without animation. The recents grid is also
   * rewound to its first card, so the row starts from the beginning when entered again; the null
   * check covers row 1 having no view holder.
   */
  public final void resetToMainNavigation()
  {
    navPresenter.setExpand(false);
    InlineRowPresenter.InlineViewHolder viewHolder = (InlineRowPresenter.InlineViewHolder)navPresenter.findRowViewHolderByPosition(1);
    if (viewHolder != null) {
      viewHolder.getGridView().setSelectedPosition(0);
    }
    navPresenter.setSelectedPosition(0, false);
    recentsController.reset();
  }
  
  /**
   * Consumes a pending "recents" action: it moves to row 1 only when the recents adapter has
   * items, but clears the action either way so it is not retried. recentAdapter is read without a
   * null check, so the recents row must already have been created.
   */
  public final void selectRecentsIfRequested()
  {
    if ((flowAction != null) && (flowAction.getName().equals("recents")))
    {
      if (recentAdapter.size() > 0) {
        navPresenter.setSelectedPosition(1, true);
      }
      flowAction = null;
    }
  }
  
  /**
   * While the menu is shown, MEDIA_PAUSE hides it; PLAY and PLAY_PAUSE hide it and, when row 1 has
   * a content card selected, play that card; BACK while paused with no active media session hides
   * it and shows playback controls; MENU hides it. Paths that return true consume the key, and the
   * rest fall through to the base class.
   */
  @Override
  public boolean handleKeyUp(KeyEvent event)
  {
    if (!isAdded()) {
      return false;
    }
    // When the menu is hidden, every key is left to the base class.
    if (isHidden()) {
      return super.handleKeyUp(event);
    }
    int keyCode = event.getKeyCode();
    if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
    {
      ((FragmentNavigator)uiFragmentInterface).hideUi();
    }
    else if ((keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) && (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY))
    {
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (isPaused()) && (!MediaSessionHolder.getInstance().session.isActive()))
      {
        ((FragmentNavigator)uiFragmentInterface).hideUi();
        pushPlaybackControls(event);
        return true;
      }
      if (keyCode == KeyEvent.KEYCODE_MENU)
      {
        ((FragmentNavigator)uiFragmentInterface).hideUi();
        return true;
      }
    }
    else
    {
      ((FragmentNavigator)uiFragmentInterface).hideUi();
      if (navPresenter.getSelectedPosition() == 1)
      {
        // Row 1 is the recents row, and its selected item is the focused card.
        Object item = ((ListRowPresenter.ViewHolder) navPresenter.findRowViewHolderByPosition(1)).getSelectedItem();
        if (item instanceof ContentData)
        {
          RecentsController controller = recentsController;
          ContentDialogHelper.playContent((ContentData)item, controller.host, controller.overlay, true);
          return true;
        }
      }
    }
    return super.handleKeyUp(event);
  }
  
  /**
   * Stores the action and applies it immediately only when the fragment is visible and resumed;
   * otherwise it waits for onHiddenChanged, the recents result or a later call. onStop passes
   * null, which discards an action that was never consumed.
   */
  @Override
  public void setFlowAction(FlowAction flowAction)
  {
    this.flowAction = flowAction;
    if (isVisible() && isResumed())
    {
      handleHomeFlow();
      selectRecentsIfRequested();
    }
  }
  
  /**
   * Creates the child list fragment, card presenter and controllers once per fragment instance;
   * they outlive view recreation, which is why onViewCreated builds a new navPresenter only when
   * it is null. The profile id read here is the baseline that onStart compares with.
   */
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    ignoreFirstStart = true;
    navPresenter = new EpisodeListFragment();
    ContentActionHandler actionHandler = new ContentActionHandler(uiFragmentInterface, overlayController);
    ContentCardPresenter cardPresenter = presenter = new ContentCardPresenter(actionHandler);
    recentsController = new RecentsController(cardPresenter, uiFragmentInterface, overlayController);
    menuSource = new TabRowPresenter(uiFragmentInterface, loginController);
    viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MenuViewModel.class);
    profileId = AppManager.appComponent.getProfileManager().getActiveProfileId();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    return inflater.inflate(R.layout.tv_main_menu_fragment, container, false);
  }
  
  @Override
  public void onDestroy()
  {
    // Detaching the listener matters because the anonymous listener holds a reference to this
    // fragment.
    scrollListener = null;
    navPresenter.setOnChildViewHolderSelectedListener(null);
    super.onDestroy();
  }
  
  @Override
  public void onDestroyView()
  {
    // Ends the recording stream started in onViewCreated; the next onViewCreated subscribes again.
    if (recordingSubscription != null)
    {
      recordingSubscription.unsubscribe();
      recordingSubscription = null;
    }
    super.onDestroyView();
  }
  
  @Override
  public void onHiddenChanged(boolean hidden)
  {
    super.onHiddenChanged(hidden);
    // Hiding rewinds selection to the main menu; showing notifies the overlay controller, applies
    // a pending home or menu action and reloads recents, so the row includes anything watched
    // while the menu was hidden.
    if (hidden)
    {
      resetToMainNavigation();
    }
    else
    {
      FlowRouter controller = overlayController;
      if (controller != null) {
        ((TvControllerFragment)controller).onMenuShown();
      }
      handleHomeFlow();
      loadRecentlyWatched();
    }
  }
  
  @Override
  public void onLoginStateChanged(Boolean loggedIn)
  {
    if ((menuAdapter != null) && (menuAdapter.size() > 0)) {
      // Only row 0 is rebound, redrawing the menu items for the new login state; the recents row
      // is left as it is.
      menuAdapter.notifyArrayItemRangeChanged(0, 1);
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    if (!AppManager.getAppComponent().networkManager().isConnected(getContext()))
    {
      NavigationHost host = uiFragmentInterface;
      if (host != null) {
        ((FragmentNavigator)host).resume();
      }
    }
    String activeProfileId = ProfileManager.getInstance().getActiveProfileId();
    // When the active profile changed since the last check, the old profile's recents are cleared
    // before the reload, so they never appear under the new profile.
    if (!profileId.equals(activeProfileId))
    {
      clearRecentlyWatched();
      profileId = activeProfileId;
    }
    loadRecentlyWatched();
    // The adapter is reattached here because onStop detaches it from the child fragment.
    if ((navPresenter != null) && (menuAdapter != null) && (navPresenter.getAdapter() == null)) {
      navPresenter.setAdapter(menuAdapter);
    }
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    // Passing null discards any flow action not consumed before the fragment stopped.
    setFlowAction(null);
    if ((recentsSubscription != null) && (!recentsSubscription.isUnsubscribed()))
    {
      recentsSubscription.unsubscribe();
      recentsSubscription = null;
    }
    if (navPresenter != null)
    {
      // Both the child fragment and its grid view drop the adapter while stopped; onStart
      // reattaches the fragment's adapter.
      navPresenter.setAdapter(null);
      RecyclerView gridView = navPresenter.getVerticalGridView();
      if (gridView != null) {
        gridView.setAdapter(null);
      }
    }
  }
  
  @Override
  public void onViewCreated(View view, Bundle bundle)
  {
    // On Fire TV only, the exit hint shows the two message parts with the back icon inlined
    // between them as an image span, plus a separate spoken description; 0 passed to setVisibility
    // is View.VISIBLE.
    if (AppManager.getDeviceType() == DeviceType.FIRE_TV)
    {
      TextView exitInfoView = (TextView)view.findViewById(R.id.txt_back_exit_app_info);
      Context context = getContext();
      ImageSpan backIconSpan = new ImageSpan(context, R.drawable.icon_back_firetv, 1);
      exitInfoView.setText(new SpannableStringBuilder().append(ClientDictionary.getInstance().getString(R.string.exit_app_msg_start))
              .append(" ", backIconSpan, 0).append(" ").append(ClientDictionary.getInstance().getString(R.string.exit_app_msg_end)));
      exitInfoView.setContentDescription(ClientDictionary.getInstance().getString(R.string.accessibility_txt_exit_info));
      exitInfoView.setVisibility(0);
    }
    FragmentManager childFragmentManager = getChildFragmentManager();
    // The list and adapter are built only when no child with this tag exists; when the child is
    // already attached, this block is skipped and only the recording stream is subscribed again.
    if (childFragmentManager.findFragmentByTag("NavMenuFragment") == null)
    {
      if (navPresenter == null) {
        navPresenter = new EpisodeListFragment();
      }
      // With the fragment as lifecycle owner, LiveData delivers menu updates only while the
      // fragment is at least started.
      viewModel.menuItems.observe(this, new MenuUpdateAction(this));
      navPresenter.setExpand(false);
      ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
      // Menu rows and content rows get different presenters, chosen by the row's class.
      presenterSelector.addClassPresenter(MenuItemsRow.class, menuSource);
      presenterSelector.addClassPresenter(ListRow.class, new InlineRowPresenter(0));
      Constants.registerPresenters(presenterSelector);
      menuAdapter = new ArrayObjectAdapter(presenterSelector);
      String blackoutTag = ChannelBlackoutUtils.TAG;
      Display defaultDisplay = ((WindowManager)AppManager.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      Point point = new Point();
      defaultDisplay.getRealSize(point);
      int screenHeight = point.y;
      int brandingMarginTop = getResources().getDimensionPixelOffset(R.dimen.tv_main_branding_margin_top);
      int recentsHeight = getResources().getDimensionPixelOffset(R.dimen.tv_recently_watched_card_height)
              + brandingMarginTop;
      // Align the rows so the recently watched row fits below the top offset
      int alignment = screenHeight - (getResources().getInteger(R.integer.window_top_align_offset) + recentsHeight);
      // getRealSize gives the full display height, including system bars. Example: a 1080 px
      // display, a top offset of 100, a card height of 300 and a branding margin of 40 give 1080 -
      // (100 + 340) = 640.
      navPresenter.setAlignment(alignment);
      navPresenter.setAdapter(menuAdapter);
      // An empty menu row is placed at index 0 so that MenuUpdateAction always has a row to
      // replace there.
      menuAdapter.add(0, new MenuItemsRow(new ArrayList<MenuItem>()));
      navPresenter.setOnItemViewClickedListener(itemClickListener);
      navPresenter.setOnItemViewSelectedListener(itemSelectedListener);
      navPresenter.setOnChildViewHolderSelectedListener(scrollListener);
      FragmentTransaction transaction = childFragmentManager.beginTransaction();
      transaction.replace(R.id.nav_menu_fragment_container, navPresenter, "NavMenuFragment");
      // commitNow attaches the child synchronously, so its views exist before this method returns.
      transaction.commitNow();
    }
    // Cancelling the earlier subscription first leaves only one recording stream when
    // onViewCreated runs again.
    if (recordingSubscription != null)
    {
      recordingSubscription.unsubscribe();
      recordingSubscription = null;
    }
    recordingSubscription = RecordingManager.instance.observeRecordingChanges().observeOn(AndroidSchedulers.mainThread()).subscribe(new RecordingsChangedAction(this));
  }
  
  @Override
  public String getScreenName()
  {
    return "Main Navigation";
  }
}
