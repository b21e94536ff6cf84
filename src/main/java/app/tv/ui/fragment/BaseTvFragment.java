/*
 * Provides a shared base for TV screen fragments: a factory maps a category string to a concrete
 * subclass and tags it with a UI tag argument, and key handlers turn remote-control presses into
 * navigation, playback-control pushes, channel changes and recording checks. Navigation goes
 * through uiFragmentInterface and overlayController, which callers inject through the setters and
 * which the code casts to FragmentNavigator and TvControllerFragment. Playback state is read from
 * the MediaSessionHolder singleton's media controller on each call rather than cached. The
 * lifecycle callbacks register the refresh receiver from onCreate to onDestroy and the login
 * listener from onStart to onStop, and onStart builds channelChangeHelper, so the setters must run
 * before the fragment starts. A channel change spans two events: handleChannelChangeKey starts or
 * chains a search on key down, and handleKeyUp tunes once that search ends.
 */
package app.tv.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;

import app.loading.ChannelChangeHelper;
import app.loading.ChannelSearchAction;
import app.loading.ChannelTuneAction;
import app.loading.PlaybackOverlayFragment;
import app.loading.dialog.ContentDialogHelper;
import app.playback.resume.FlowRouter;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.playback.resume.TvControllerFragment;
import app.playback.resume.input.KeyHandler;
import app.playback.resume.view.ViewCallbacks;
import app.playback.resume.service.ServiceFragment;
import app.browse.movies.BrowseMoviesFragment;
import app.ui.shows.ShowsFragment2;
import app.playback.resume.home.HomeFragment;
import app.browse.networks.NetworkBrowseAllFragment;
import app.playback.resume.postroll.PostRollFragment;
import app.recording.ui.ProfileFragment;
import app.ui.legal.SettingsMenuFragment;
import app.recording.ui.RecordingRequestHandler;
import app.content.util.dialog.DialogDismissHandler;
import app.content.util.logging.Logger;
import app.mobile.client.core.feature.service.ServiceInfo;
import app.util.dictionary.ClientDictionary;
import app.player.timeshift.MediaControlsHelper;
import app.playback.policy.ClosedCaptionManager;
import app.playback.policy.MediaSessionHolder;
import app.playback.model.PlaybackInfo;
import app.di.recording.AppComponent;
import app.channel.model.Channel;
import app.error.NetworkErrorDialog;
import e.a.a.a.a.guide.FullGuideFragment;

/**
 * Base class for other fragments.
 *
 */
public abstract class BaseTvFragment extends Fragment implements SpinnerHost, ViewCallbacks {

    public static final String TAG = BaseTvFragment.class.getSimpleName();

    /**
     * Bundle key under which createForCategory stores the UI tag; its value is always one of the
     * UITAG constants below.
     */
    protected static final String ARG_UITAG = "uitag";

    /**
     * Fallback tag for every category without its own entry, for example "network" or "profile".
     */
    private static final String UITAG_EMPTY     = "empty";
    private static final String UITAG_LIVE      = "live";
    private static final String UITAG_CATCH_UP  = "catch_up";
    private static final String UITAG_SEARCH    = "search";
    private static final String UITAG_HOME      = "home";
    private static final String UITAG_SETTINGS  = "settings";
    private static final String UITAG_SIGNIN    = "signin";

    /**
     * Navigation host; the key, navigation and push methods cast it to FragmentNavigator, so the
     * injected object has to be one.
     */
    public NavigationHost uiFragmentInterface;
    /**
     * Overlay controller; it is cast to TvControllerFragment wherever its overlay or live mode is
     * used.
     */
    public FlowRouter overlayController;
    /**
     * Content that the PLAY keys start when no active playback is hidden behind this fragment;
     * null or a series disables that path.
     */
    public ContentData currentContent;
    /**
     * Consulted before any built-in key handling in handleKeyUp while keyEventsEnabled is true.
     */
    public KeyHandler keyHandler;
    /**
     * Created lazily by tuneContent, reused afterwards and released in onDestroy.
     */
    public RecordingRequestHandler recordingRequestHandler;

    // Spinner view found by R.id.lazy_spinner_layout in onViewCreated; may be null.
    public View lazySpinnerLayout;

    // An init parameter that can be read and set by child classes.
    public boolean ignoreFirstStart = false;

    // Determines whether pressing BACK or MENU buttons will result in any navigation in this
    // Fragment.
    public boolean keyNavigationEnabled = true;
    /**
     * Gates only the MENU key, together with keyNavigationEnabled; BACK checks
     * keyNavigationEnabled alone.
     */
    public boolean backNavigationEnabled = true;

    public String uiTag = UITAG_EMPTY;

    /**
     * Resolved when the fragment is constructed, so AppManager.appComponent must already be set
     * by then.
     */
    public final LoginController loginController = AppManager.appComponent.getLoginController();

    public int defaultLimit = 5;
    /**
     * When false, handleKeyUp skips keyHandler and goes straight to the built-in key handling.
     */
    public boolean keyEventsEnabled = true;
    /**
     * Handler bound to the main looper, for posting work onto the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public FlowAction flowAction = null;

    /**
     * Used to launch channel change logic for live TV playback. Created in onStart once both
     * the overlay controller and the UI fragment interface are set.
     */
    public ChannelChangeHelper channelChangeHelper = null;

    /**
    * Set to true when we're in the middle of a channel change that was initiated by
    * reacting to a channel change key press.
    **/
    public boolean pendingChannelChange = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; each matching local broadcast calls
     * the onRecordingsRefresh hook, which does nothing in this class.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onRecordingsRefresh();
        }
    };

    /**
     * Registered with loginController only between onStart and onStop, so login changes while the
     * fragment is stopped are not delivered; both callbacks forward to onLoginStateChanged.
     */
    public LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoggedIn() {
            onLoginStateChanged(true);
        }

        @Override
        public void onLoggedOut() {
            onLoginStateChanged(false);
        }
    };

    /**
     * Builds the correct fragment for the provided category.
     * @param category The category for which to show content.
     * @return The fragment to show content for the specified category.
     */
    public static BaseTvFragment createForCategory(String category) {
        BaseTvFragment tvFragment;
        // The category id is stored on the shared category provider before the mapping, so it is
        // set even when the category is unknown and the exception below follows.
        AppManager.appComponent.getCategoryProvider().setCategoryId(category);
        // "live" and "catch_up" share the guide fragment and differ only in the UI tag set below.
        // Matching ignores case, so "LIVE" maps the same way.
        if ("live".equalsIgnoreCase(category)
                || "catch_up".equalsIgnoreCase(category)) {
            tvFragment = new FullGuideFragment();
        } else if ("network".equalsIgnoreCase(category)) {
            tvFragment = new NetworkBrowseAllFragment();
        } else if ("movies_all".equalsIgnoreCase(category)) {
            tvFragment = new BrowseMoviesFragment();
        } else if ("tv_all".equalsIgnoreCase(category)) {
            tvFragment = new ShowsFragment2();
        } else if ("settings".equalsIgnoreCase(category)) {
            tvFragment = new SettingsMenuFragment();
        } else if ("profile".equalsIgnoreCase(category)) {
            tvFragment = new ProfileFragment();
        } else if ("service".equalsIgnoreCase(category)) {
            tvFragment = new ServiceFragment();
        } else if ("home".equalsIgnoreCase(category)) {
            tvFragment = new HomeFragment();
        } else if ("post_roll".equalsIgnoreCase(category)) {
            tvFragment = new PostRollFragment();
        } else {
            // Any category not mapped above lands here, including "search" and "signin", which
            // have UI tags below but no fragment.
            throw new IllegalArgumentException("No UI for category:" + category +
                    ". Did you forget to map a category to a Fragment?");
        }

        // Set the uitag argument.
        Bundle args;
        // Arguments a subclass constructor may already have set are copied, so the tag is added
        // alongside them instead of replacing them.
        if (tvFragment.getArguments() == null) {
            args = new Bundle();
        } else {
            args = new Bundle(tvFragment.getArguments());
        }

        // Among the mapped categories only live, catch_up, home and settings get their own tag;
        // for example "movies_all" gets "empty".
        String uitag;
        if ("live".equalsIgnoreCase(category)) {
            uitag = UITAG_LIVE;
        } else if ("catch_up".equalsIgnoreCase(category)) {
            uitag = UITAG_CATCH_UP;
        } else if ("home".equalsIgnoreCase(category)) {
            uitag = UITAG_HOME;
        } else if ("search".equalsIgnoreCase(category)) {
            uitag = UITAG_SEARCH;
        } else if ("settings".equalsIgnoreCase(category)) {
            uitag = UITAG_SETTINGS;
        } else if ("signin".equalsIgnoreCase(category)) {
            uitag = UITAG_SIGNIN;
        } else {
            uitag = UITAG_EMPTY;
        }

        args.putString(ARG_UITAG, uitag);
        tvFragment.setArguments(args);

        return tvFragment;
    }

    /**
     * Returns the state of the shared session's controller, or STATE_NONE when there is no
     * controller or no state, in which case isPlaying, isPaused and isPlaybackActive all return
     * false.
     */
    public final int getPlaybackState() {
        MediaSessionHolder mediaSessionHolder = MediaSessionHolder.getInstance();
        MediaControllerCompat mediaControllerCompat = mediaSessionHolder.mediaController;

        PlaybackStateCompat playbackStateCompat;
        // The state is fetched once and kept, so getState reads the same object that passed the
        // null check.
        if (mediaControllerCompat != null
                && (playbackStateCompat = mediaControllerCompat.getPlaybackState()) != null) {
            return playbackStateCompat.getState();
        } else {
            return PlaybackStateCompat.STATE_NONE;
        }

    }
    /**
     * Opens the network browse screen for the given content and pushes it onto the back stack.
     */
    public void showNetworkContent(ContentData contentData) {
        BaseTvFragment fragmentToShow = BaseTvFragment.createForCategory("network");
        // setArguments with this bundle replaces the one createForCategory built, so the pushed
        // fragment does not carry the uitag argument.
        Bundle networkArgs = new Bundle();
        networkArgs.putString("network", contentData.networkId);
        networkArgs.putString("network_title", contentData.networkTitle);
        Tile tileInfo = contentData.tile;
        String networkScreenConfig = "";
        if (tileInfo != null) {
            // Only a trailing ".json" is stripped; for example "net_home.json" becomes "net_home",
            // while "a.json.x" is left as it is.
            String screenConfig = tileInfo.getExtendedProperty("screen_configuration");
            if (screenConfig != null) {
                networkScreenConfig = screenConfig.replaceAll("\\.json$", "");
            }
        }
        // Only a non-empty config name is passed on; otherwise the child_screen_config key is
        // absent from the arguments.
        if (tileInfo != null && StringUtils.isNotEmpty(networkScreenConfig)){
            networkArgs.putString("child_screen_config", networkScreenConfig);
        }
        fragmentToShow.setArguments(networkArgs);
        ((FragmentNavigator) uiFragmentInterface).pushFragment(fragmentToShow, true);
    }

    /**
     * Opens the service screen with the service's offer ids joined into one string, its display
     * name and its reference id, then pushes it onto the back stack.
     */
    public void showServiceContent(ServiceInfo serviceInfo) {
        BaseTvFragment fragmentToShow = BaseTvFragment.createForCategory("service");

        Bundle serviceArgs = new Bundle();
        serviceArgs.putString("service_offer_ids",
                StringUtils.join(serviceInfo.offerIds));
        serviceArgs.putString("service_title", serviceInfo.displayName);
        serviceArgs.putString("service_ref_id", serviceInfo.id);
        // The screen configuration is passed as given, without the ".json" stripping that
        // showNetworkContent applies.
        if (StringUtils.isNotEmpty(serviceInfo.screenConfiguration)) {
            serviceArgs.putString("child_screen_config", serviceInfo.screenConfiguration);
        }
        // As with the network screen, this bundle replaces the uitag arguments that
        // createForCategory set.
        fragmentToShow.setArguments(serviceArgs);

        ((FragmentNavigator) uiFragmentInterface).pushFragment(fragmentToShow, true);
    }

    /**
     * True when the fragment manager has hidden the fragment or its user-visible hint is off;
     * either one is enough.
     */
    public final boolean isFragmentHidden() {
        return this.isHidden() || !this.getUserVisibleHint();
    }

    public boolean isPaused() {
        return getPlaybackState() == PlaybackStateCompat.STATE_PAUSED;
    }

    public final boolean isPlaying() {
        return getPlaybackState() == PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * Counts a paused session as active as well as a playing one; any other state, such as
     * buffering or stopped, is not active.
     */
    public final boolean isPlaybackActive() {
        int playbackState = getPlaybackState();
        return playbackState == PlaybackStateCompat.STATE_PLAYING
                || playbackState == PlaybackStateCompat.STATE_PAUSED;
    }

    public boolean isPlaybackControlsEnabled() {
        return false;
    }

    // for subclasses to manage playback UI events
    public void onLoginStateChanged(Boolean loggedIn) {
    }

    public void onOverlayVisibilityChanged(boolean visible) {
    }

    /**
     * Empty hook that refreshReceiver calls on each broadcast; subclasses override it to reload
     * recordings.
     */
    public void onRecordingsRefresh() { }

    /**
     * Maps D-pad, page and channel up/down keys to a direction and every other key to null, which
     * callers use to tell channel keys apart. For example, KEYCODE_PAGE_UP gives DIRECTION_UP.
     */
    public final TVParentalControlOverlay.ChannelChangeDirection getChannelChangeDirection(int keyCode) {
        TVParentalControlOverlay.ChannelChangeDirection channelChangeDirection = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                channelChangeDirection = TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_DOWN;
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                channelChangeDirection = TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_UP;
                break;

            default:
                break;
        }
        return channelChangeDirection;
    }

    /**
     * Custom handler used in child classes to handle pre-dispatch channel change key events
     * uniformly across implementations.
     *
     * @param event The KeyEvent in question.
     * @return Whether a matching key event was handled.
     */
    public boolean handleChannelChangeKey(KeyEvent event) {
        // STOP is reported as handled before any direction check; its playback-control handling
        // lives in handleKeyUp.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
            return true;
        }
        TVParentalControlOverlay.ChannelChangeDirection channelChangeDirection = getChannelChangeDirection(event.getKeyCode());
        boolean keyHandled = false;
        if (channelChangeDirection != null) {
            // Channel keys act only while this fragment is hidden; while it is visible the key is
            // returned unhandled so other handlers can use it.
            if (isHidden()) {
                // Outside live mode no channel is changed and a toast is shown instead, yet the
                // key still counts as handled.
                if (!((TvControllerFragment)overlayController).isLiveMode()) {
                    // ClientDictionary Text
                    Context context = getContext();
                    if (context != null) {
                        ToastHelper.show(context, ClientDictionary.getInstance().getString(R.string.channel_change_available_live_only));
                    }
                } else if (channelChangeHelper != null) {
                    // Marks the change so the matching key up in handleKeyUp tunes to the channel
                    // the search lands on.
                    pendingChannelChange = true;
                    boolean directionChanged;
                    // For example, holding DOWN and then pressing UP flips the direction and
                    // forces a new search even while one is running.
                    if (channelChangeDirection != channelChangeHelper.direction) {
                        channelChangeHelper.direction = channelChangeDirection;
                        directionChanged = true;
                    } else {
                        directionChanged = false;
                    }
                    Logger.getInstance().log("ChannelChangeHelper", EventConstants.LogLevel.DEBUG,
                            "startChannelChange direction = " + channelChangeDirection);
                    // Start a new search unless one is already running in the same direction.
                    if (directionChanged || channelChangeHelper.currentSearch == null) {
                        ChannelChangeHelper.SearchForNextChannel searchAction =
                                new ChannelChangeHelper.SearchForNextChannel(channelChangeHelper);
                        ChannelChangeHelper.ChannelSearch currentSearch = channelChangeHelper.currentSearch;
                        // With a search in progress, the new search is chained to run after the
                        // old task terminates instead of alongside it; with none, it runs at once.
                        if (currentSearch != null) {
                            rx.Observable task = currentSearch.task;
                            if (task != null) {
                                // doOnTerminate returns a new observable, and the subscribe call
                                // here is what activates it; without that call the chained search
                                // would not run.
                                task.doOnTerminate(new ChannelSearchAction(searchAction)).subscribe();
                            }
                        } else {
                            searchAction.call();
                        }
                    }
                    // The video that is playing is given a user end reason with the detail
                    // channel_changed before any tune happens.
                    MediaStats mediaStats = Logger.getInstance().mediaStats;
                    mediaStats.VideoEndReason = MediaStats.EndReason.USER.toString();
                    mediaStats.VideoEndReasonDetail = "channel_changed";
                }
                // Reached for every channel key while the fragment is hidden, whether or not a
                // change was started, so the key is consumed.
                keyHandled = true;
            }
        }
        return keyHandled;
    }

    /**
     * Default key up processing for this Fragment.
     *
     * @return Whether the key up was handled in this Fragment.
     */
    public boolean handleKeyUp(KeyEvent event) {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "onKeyUpEvent() keyCode == {}", event.getKeyCode());
        // First, give it to the custom key handler - otherwise handle the key press.

        // Display UI if center, enter or left/right buttons are hit when hidden and playback is happening.
        if (keyEventsEnabled && keyHandler != null && keyHandler.handleKeyEvent(event.getKeyCode(), event)) {
            return true;
        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
                && isHidden()
                && isPlaybackActive()) {
            // Confirm and left/right keys over hidden, active playback open the playback controls,
            // with the key passed along as the trigger.
            pushPlaybackControls(event);
            return true;
        } else if (getChannelChangeDirection(event.getKeyCode()) != null){
            // Channel change keys are consumed; a pending change is tuned on key up.
            if (pendingChannelChange && channelChangeHelper != null) {
                // Cleared before tuning, so a second key up without a new key down does not tune
                // again.
                pendingChannelChange = false;
                Logger.getInstance().log("ChannelChangeHelper", EventConstants.LogLevel.DEBUG, "tuneToCurrentChannel");
                ChannelChangeHelper.TuneToCurrentChannel tuneAction =
                        new ChannelChangeHelper.TuneToCurrentChannel(channelChangeHelper);
                // If a search is still running, tuning waits for its result by subscribing to the
                // task; with none, the helper tunes straight to its current channel.
                ChannelChangeHelper.ChannelSearch currentSearch = channelChangeHelper.currentSearch;
                if (currentSearch != null) {
                    rx.Observable task = currentSearch.task;
                    if (task != null) {
                        task.subscribe(new ChannelTuneAction(tuneAction));
                    }
                } else {
                    Logger.getInstance().log("ChannelChangeHelper", EventConstants.LogLevel.VERBOSE,
                            "tuneToCurrentChannel: No current channel search underway");
                    tuneAction.call();
                }
            }
            // Returned even when no change is pending, so channel keys never reach the branches
            // below.
            return true;

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // With key navigation disabled, BACK is consumed and does nothing.
            if (!keyNavigationEnabled) {
                return true;
            }

            // The overlay is hidden first on every BACK that passes the navigation check.
            if (overlayController != null) {
                ((TvControllerFragment)overlayController).hideOverlay();
            }

            // The only case in which BACK is reported as unhandled.
            if (uiFragmentInterface == null) {
                Logger.getInstance().log(getClass().getSimpleName(), EventConstants.LogLevel.WARN, "mUIFragmentInterface is null when KEYCODE_BACK pressed");
                return false;
            }

            // A hidden fragment is shown again first; a visible one with an empty back stack hides
            // the UI; otherwise BACK pops one fragment.
            if (isHidden()) {
                ((FragmentNavigator) uiFragmentInterface).showUi();
            } else if (((FragmentNavigator) uiFragmentInterface).mFragmentManager.getBackStackEntryCount() == 0) {
                ((FragmentNavigator) uiFragmentInterface).hideUi();
            } else {
                ((FragmentNavigator) uiFragmentInterface).goBack();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // PLAY over hidden, active playback opens the controls; otherwise it plays
            // currentContent, unless that content is a series.
            if (isFragmentHidden() && isPlaybackActive()) {
                pushPlaybackControls(event);
            } else if (currentContent != null && currentContent.type != ContentData.Type.SERIES)  {
                ContentDialogHelper.playContent(currentContent, uiFragmentInterface, overlayController, true);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            // Unlike PLAY, the STOP and PAUSE keys open the controls only while playing, not while
            // paused, and the key is consumed either way.
            if (isFragmentHidden() && isPlaying()) {
                pushPlaybackControls(event);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_RECORD) {
            // RECORD acts only while the fragment is hidden; when it is visible, control falls
            // through and returns false. While hidden, the result is playContent's, which is false
            // when no active session has content.
            if (isFragmentHidden()) {
                return playContent(null);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_CAPTIONS ) {
            // CC flips captions against the current global flag, only while playing; the key is
            // consumed either way.
            if (isPlaying()) {
                MediaSessionHolder mediaSessionHolder = MediaSessionHolder.getInstance();
                MediaControlsHelper.setCaptionsEnabled(
                        mediaSessionHolder.mediaController, !ClosedCaptionManager.enabled);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // MENU needs both navigation flags. When blocked it is consumed; when allowed it
            // resets and shows the UI but still returns false at the end.
            if (!keyNavigationEnabled || !backNavigationEnabled) {
                return true;
            }
            ((FragmentNavigator) uiFragmentInterface).resetAndShowUi();
        }
        return false;
    }

    // Hook for subclasses with custom key processing; returns false by default.
    public boolean onKeyDownDefault(KeyEvent event) {
        return false;
    }

    /**
     * Pushes the playback controls for the given key event, unless the current playback does
     * not allow that control, in which case a toast is shown instead.
     *
     * @param event The key event handed to the playback controls.
     */
    public void pushPlaybackControls(KeyEvent event) {
        // Disaster recovery and trick-play restrictions can each veto the controls, and a veto
        // shows a toast instead of pushing the overlay.
        boolean controlsNotAllowed = false;

        if (uiFragmentInterface == null) {
            Logger.getInstance().log(getClass().getSimpleName(), EventConstants.LogLevel.WARN, "pushPlaybackControlsFragment() called when mUIFragmentInterface is null");
        }
        AppComponent appComponent = AppManager.appComponent;
        // While disaster recovery is active, live channels without timeshift cannot open the
        // controls at all.
        boolean isFirstUse = appComponent.getDisasterRecovery().isActive();

        if (isFirstUse) {
            PlaybackInfo playbackSession = MediaSessionHolder.getInstance().getCurrentItem();

            ContentData contentData = playbackSession != null ? playbackSession.content : null;
            Channel channel = null;

            if (contentData != null && contentData.isLive()) {
                channel = AppManager.getModels().channels().getChannel(contentData.program.channel_id);
            }

            // For example, a live program on a channel whose is_timeshift_enabled is false gives
            // true and returns early; non-live content or a channel that is not found gives false
            // and falls through.
            controlsNotAllowed = channel != null && !channel.data.is_timeshift_enabled.booleanValue();
            if (controlsNotAllowed) {
                ClientDictionary dictionary = appComponent.getClientDictionary();
                ToastHelper.show(getContext(), dictionary.getString(R.string.disaster_recovery_play), ToastHelper.Duration.LONG);
                return;
            }
        }

        // Restriction checks apply only with a context and an active session; otherwise the
        // overlay is pushed without them.
        if (!controlsNotAllowed && getContext() != null
                && isPlaybackActive()) {
            MediaSessionHolder mediaSessionHolder = MediaSessionHolder.getInstance();
            boolean isRestricted = mediaSessionHolder.getCurrentItem() != null && mediaSessionHolder.getCurrentItem().isTrickPlayRestricted();
            if (isRestricted) {

                // A restricted item blocks only the listed play/pause, rewind and fast-forward
                // keys, each with its own message; other keys such as STOP still open the
                // controls.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        controlsNotAllowed = true;
                        // ClientDictionary Text
                        ToastHelper.show(getContext(), ClientDictionary.getInstance().getString(R.string.playback_control_pause_not_allowed_msg));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        controlsNotAllowed = true;
                        // ClientDictionary Text
                        ToastHelper.show(getContext(), ClientDictionary.getInstance().getString(R.string.playback_control_rw_not_allowed_msg));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        controlsNotAllowed = true;
                        // ClientDictionary Text
                        ToastHelper.show(getContext(), ClientDictionary.getInstance().getString(R.string.playback_control_ff_not_allowed_msg));
                        break;
                }
            }
        }
        // Reached whenever no veto was set, for example during unrestricted playback or with no
        // active session.
        if (!controlsNotAllowed) {
            PlaybackOverlayFragment playbackOverlayFragment = new PlaybackOverlayFragment();
            Bundle args = new Bundle();
            args.putParcelable("triggerKeyEvent", event);
            playbackOverlayFragment.setArguments(args);
            ((FragmentNavigator) uiFragmentInterface).pushFragment(playbackOverlayFragment, true);
        }
    }

    /**
     * Hands the content of the current playback session to {@link #tuneContent}.
     *
     * @param resumeAfterRecordingError An implementation of RecordingHandler's DialogDismissHandler.
     *
     * @return Whether there was content to hand over.
     */
    public boolean playContent(DialogDismissHandler resumeAfterRecordingError) {
        // Only content from an active, playing or paused, session is handed on; buffered and
        // non-buffered content are both passed as they are.
        ContentData playingContent = null;
        if (isPlaybackActive()) {
            MediaSessionHolder mediaSessionHolder = MediaSessionHolder.getInstance();

            PlaybackInfo playbackSession = mediaSessionHolder.getCurrentItem();
            if (playbackSession != null) {

                // Are we playing from buffer?
                ContentData buffContent = playbackSession.content;

                if (buffContent != null && buffContent.fromBuffer) {

                    playingContent = playbackSession.content;

                } else {

                    playingContent = buffContent;
                }

                // A missing session or null content returns false without any tuning.
                if (playingContent != null) {
                    tuneContent(playingContent, resumeAfterRecordingError);
                    return true;
                }
            }
        }

        return false;
    }

    public void tuneContent(ContentData tuneInContentData, DialogDismissHandler resumeAfterRecordingError) {
        // The handler is built once, with the context and navigation objects as they are at that
        // moment, and onDestroy releases it.
        if (recordingRequestHandler == null) {
            recordingRequestHandler = new RecordingRequestHandler(getContext(), uiFragmentInterface, overlayController);
        }

        recordingRequestHandler.startRecordingCheck(tuneInContentData, resumeAfterRecordingError);
    }


    // Builds and shows the network error dialog for the given identifier.
    public void showNetworkErrorDialog(String errIdentifier) {
        Logger.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "showNetworkErrorDialog");
        // The identifier appears only in the builder's text, after a fixed prefix.
        NetworkErrorDialog.NetworkErrorDialogBuilder builder = new NetworkErrorDialog.NetworkErrorDialogBuilder("Show network error dialog: " + errIdentifier);
        builder.createDialog().show(getActivity());
    }

    public void setFlowAction(FlowAction flowAction) {
        this.flowAction = flowAction;
    }

    public void setOverlayController(FlowRouter mOverlayController) {
        this.overlayController = mOverlayController;

    }

    /**
     * Together with setOverlayController, this must be called before onStart for the screen report
     * and the channel helper to be set up.
     */
    public void setUiFragmentInterface(NavigationHost mUiFragmentInterface) {
        this.uiFragmentInterface = mUiFragmentInterface;
    }

    @Override
    public void showSpinner() {
        // Does nothing before onViewCreated or when the layout has no lazy_spinner_layout view;
        // hideSpinner behaves the same way.
        if (lazySpinnerLayout != null) {
            lazySpinnerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSpinner() {
        if (lazySpinnerLayout != null) {
            lazySpinnerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered here with the fragment's context, and onDestroy unregisters
        // the same instance, so the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.symerex.mobiconnect.REFRESH_ON_BLACKED_OUT_RECORDING_DELETED");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(refreshReceiver);

        super.onDestroy();

        // The handler is released after super.onDestroy, only if tuneContent ever created it.
        if(recordingRequestHandler!=null){
            recordingRequestHandler.release();
        }

        // The shared content tracker's data is set to null whenever any subclass is destroyed.
        Logger.getInstance().contentTracker.updateContentData(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a navigator only a warning is logged, and the screen-name report and channel
        // helper are skipped.
        if (uiFragmentInterface == null) {
            Logger.getInstance().log(getClass().getSimpleName(), EventConstants.LogLevel.WARN, "onStart() called when mUIFragmentInterface is null");
        } else {
            FragmentNavigator navigator = (FragmentNavigator) uiFragmentInterface;
            // Each start marks the navigator as not resumable and cancels its pending
            // subscription.
            navigator.mResumable = false;
            navigator.cancelSubscription();
            // Subclasses set ignoreFirstStart to skip the screen-name report; nothing in this
            // class resets it.
            if (!ignoreFirstStart) {
                ((TvControllerFragment)overlayController).reportCurrentScreenName();
            }
        }

        // The listener stays attached from here until onStop unregisters it.
        loginController.registerListener(loginListener);
        if (overlayController != null && uiFragmentInterface != null) {
            // A new helper is built on every start, dropping any direction or search state held by
            // the previous one.
            channelChangeHelper = new ChannelChangeHelper(overlayController, uiFragmentInterface);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        loginController.unregisterListener(loginListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // May be null when the layout lacks the view; showSpinner and hideSpinner check for that.
        this.lazySpinnerLayout = view.findViewById(R.id.lazy_spinner_layout);
    }

    public boolean isKeyNavEnabled() {

        // Matches the condition the MENU key checks in handleKeyUp.
        return keyNavigationEnabled && backNavigationEnabled;
    }

    public boolean handleSeekKey(KeyEvent keyEvent) {

        switch (keyEvent.getKeyCode()) {

            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                // Seek keys open the controls only while the fragment is hidden and playback is
                // playing or paused.
                if (isHidden()) {

                    if(isPlaying() || isPaused()) {

                        pushPlaybackControls(keyEvent);
                    }
                }
                break;

            default:
        }
        // Always returns false, even when the controls were pushed.
        return false;
    }

    public void setOverlayVisible(boolean isVisible) {
        // Does nothing without an overlay controller.
        if (overlayController != null) {
            if (isVisible) {
                ((TvControllerFragment)overlayController).showOverlay();
            } else {
                ((TvControllerFragment)overlayController).hideOverlay();
            }
        }
    }
}
