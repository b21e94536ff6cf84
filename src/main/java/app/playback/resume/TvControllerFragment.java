/*
 * Hosts the TV app's screens and ties navigation, key input, deep links, network changes, the
 * media session and login state to this fragment's lifecycle. onCreateView adds the background
 * playback and loading child fragments. onActivityCreated then builds the FragmentNavigator kept
 * in presenter, along with the helpers that take it. onStart/onStop and onResume/onPause register
 * and release listeners, subscriptions and media controller callbacks in matching pairs. Keys pass
 * through handleKeyEvent first and reach onKeyDownEvent or onKeyUp only when it declines. Intent
 * deep links are parsed in handleDeepLink and routed by path and targets to the FlowHandler's
 * router.
 */
package app.playback.resume;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.ActivityLifeCycleActionHandler;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.FireTVDependencyUtils;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.UserExperienceModel;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.trickery.ReleaseOverlay;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.connect.tv.profile.ProfileSelectionModel;
import com.symerex.client.connect.tv.utils.TvSnackBar;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.vending.VendingManager;

import app.client.connect.common.PendingOperation;
import app.client.connect.platform.core.FireTvDependency;
import app.content.util.ShellFragment;
import app.analytics.AnalyticsTracker;
import app.config.overrides.ConfigOverrides;
import app.client.connect.platform.core.deeplink.DeepLinkRouter;
import app.di.recording.AppComponent;
import e.a.a.a.b.dialog.alert.Alert;
import app.client.connect.platform.core.dialog.alert.AlertDispatcher;
import app.client.connect.platform.core.dialog.alert.AlertTracker;
import app.client.connect.platform.core.input.InputTracker;
import app.content.util.logging.Logger;
import app.playback.policy.MediaSessionHolder;
import app.playback.model.PlaybackInfo;
import app.client.connect.platform.core.media.navigation.NavigatorRegistry;
import app.player.playback.ResumeRequest;
import app.player.timeshift.PlaybackSession;
import app.channel.model.Channel;
import com.symerex.client.connect.core.session.SessionManager;
import app.client.connect.platform.core.ui.debug.TinyDancerOverlay;
import app.util.dictionary.ClientDictionary;
import app.client.connect.platform.tv.channel.quick.MediaControllerHelper;
import app.client.connect.platform.tv.channel.quick.QuickChannelCallback;
import app.client.connect.platform.tv.channel.quick.QuickChannelHelper;
import app.client.connect.platform.tv.eas.EasAlertState;
import app.client.connect.platform.tv.flow.FlowHandler;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.MainMenuFragment;
import app.tv.ui.fragment.NavigationHost;
import app.playback.resume.input.DefaultKeyHandler;
import app.playback.resume.input.KeyHandler;
import app.playback.resume.input.KeyHandlerBinding;
import app.loading.BackgroundPlaybackFragment;
import app.loading.LoadingFragment;
import app.client.connect.platform.tv.playback.NavigationBinder;
import app.loading.PlaybackOverlayFragment;
import app.client.connect.platform.tv.playback.PlaybackRepository;
import app.loading.ResumePlaybackTask;
import app.client.connect.platform.tv.postroll.PostrollBackHandler;
import app.client.connect.platform.tv.profile.ProfileChangeSubscriber;
import app.client.connect.platform.tv.profile.ProfileSelectionPresenter;
import app.client.connect.platform.tv.startup.EasAlertHandler;

import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

/**
 * This fragment is a "fake" fragment just for linking the various logic classes of to the fragment's
 * life cycle.
 */
public class TvControllerFragment extends ShellFragment implements ScreenController, NetworkManager.NetworkListener,
        AlexaCallback {
    /**
     * Log tag used by this class's own log lines.
     */
    public static final String TAG = TvControllerFragment.class.getSimpleName();

    /**
     * Static, so it outlives any one fragment instance: the first onStart in the process sets it,
     * and only that call registers the EAS alert handler, even if the fragment is recreated.
     */
    public static boolean sInitialized = false;

    /**
     * Handles navigation between the child fragments.
     */
    public NavigationHost presenter;
    /**
     * Fallback key handler; onActivityCreated binds it to the navigator and this controller, and
     * onKeyUp and handleKeyEvent consult it only while isPlayerInactive returns true.
     */
    public KeyHandler keyHandler = new DefaultKeyHandler();
    /**
     * Looked up by id in onActivityCreated, after onCreateView has committed it; key-up, network
     * and visible-behind handling all dereference it, so they expect that lookup to have run.
     */
    public BackgroundPlaybackFragment backgroundFragment;
    /**
     * Replaced with a new instance on every onStart; onPause unsubscribes and nulls its
     * subscription, so onPause relies on an earlier onStart having set it.
     */
    public ResumeController statusHandler;
    public final LoginController loginController = AppManager.appComponent.getLoginController();
    /**
     * Found in the activity's layout during onActivityCreated; showSpinner, hideSpinner and the
     * loading-state methods use it directly and expect it to be set.
     */
    public ProgressBar loadingSpinner;
    public ClientDictionary clientDictionary = AppManager.appComponent.getClientDictionary();
    /**
     * Created in onActivityCreated with the hosting activity.
     */
    public InputTracker tracker;

    /**
     * Built once, in the first onStart, and reused across later start/stop cycles; handleDeepLink
     * reads its profile selection presenter.
     */
    public MainController mainController;
    /**
     * Stays null unless the feature flag is on in onActivityCreated; onStart and onStop both check
     * for null before using it.
     */
    public AlexaHandler alexaHandler;
    /**
     * Set in onStart and unsubscribed and nulled in onStop, so each start cycle holds one in-home
     * subscription.
     */
    public rx.Subscription inHomeSubscription;

    /**
     * Created in onActivityCreated; handleDeepLink takes its router and log tag.
     */
    public FlowHandler flowHandler = null;
    public TvSnackBar snackBar;
    /**
     * A new handler is made on every onStart; onStop unsubscribes it and unregisters its
     * controller callback.
     */
    public MediaSessionHandler mediaSessionHandler;
    /**
     * Created once in onActivityCreated; onResume gives it a fresh callback and controller, and
     * onPause unregisters that callback.
     */
    public MediaControllerHelper mediaControllerHelper = null;
    /**
     * Static holder set in onActivityCreated and cleared in onDestroy; handleKeyEvent reads it
     * when the back key is released.
     */
    public static PostrollBackHandler sPostrollHandler = null;
    /**
     * The initializer makes a new model and also stores it in the MediaSessionHolder singleton, so
     * each new fragment instance replaces the shared model; isLiveMode reads it through this field
     * and onStop reads it through the holder.
     */
    public UserExperienceModel userExperience = MediaSessionHolder.getInstance().userExperience =
            new UserExperienceModel();

    /**
     * Added as an observer of this fragment's lifecycle in onActivityCreated.
     */
    public ActivityLifeCycleActionHandler lifecycleHandler;

    public boolean keysBlocked; // True while a FireTV device shows the loading state

    /**
     * Obtained in onCreate and scoped to this fragment.
     */
    public TvControllerViewModel viewModel;

    /**
     * Used to subscribe and react to playback related events.
     */
    public PlaybackSession.PlaybackListener playbackListener = new PlaybackSession.PlaybackListener() {
        // Acts only when is_testing_baker is true: it pops a playback overlay if one is current,
        // and for a MAIN session starts the polling timer below.
        @Override
        public void onChannelChanged(Channel channel, MediaSessionType mediaSessionType, boolean is_testing_baker) {
            // The context can be null once the fragment is detached; the timer is only started
            // with a non-null one.
            final Context context = TvControllerFragment.this.getContext();
            if (is_testing_baker) {
                FragmentNavigator fh = (FragmentNavigator) TvControllerFragment.this.presenter;
                // Only a PlaybackOverlayFragment on top is popped; any other current screen stays.
                if (fh.mCurrentFragment instanceof PlaybackOverlayFragment) {
                    fh.popFragment(true);
                }

                if (mediaSessionType == MediaSessionType.MAIN && context != null) {
                    // Poll every 500 ms and take the first tick accepted by the filter, then act on the main thread.
                    rx.Observable<Long> mLiveZappingTimer = rx.Observable.interval(0L, 500L, TimeUnit.MILLISECONDS);
                    // skipWhile drops ticks for as long as sTimer returns true, so the first tick
                    // it rejects is the one that passes on.
                    SessionStartFilter sTimer = new SessionStartFilter(this);
                    // take(1) keeps only the first tick the filter lets through, so the action below
                    // runs at most once per session change.
                    rx.Observable<Long> firstMatch = mLiveZappingTimer.skipWhile(sTimer).take(1);
                    // observeOn moves delivery to the main thread before SessionStartAction touches
                    // the UI.
                    firstMatch.single().observeOn(AndroidSchedulers.mainThread()).subscribe(new SessionStartAction(context));
                }
            }
        }

    };

    /**
     * Commits the fragment transactions queued while the fragments were paused and handles a pending deep link.
     */
    @Override
    public void onResumeFragments() {
        // Runs when the host resumes its fragments; the pending transactions are ones the
        // navigator queued while inactive.
        FragmentNavigator fh = (FragmentNavigator) presenter;
        EventConstants.LogLevel level = EventConstants.LogLevel.DEBUG;

        // Marks the navigator active again; onPause sets it back to false.
        fh.mActive = true;
        // A null or empty queue skips the commit loop.
        if (StringUtils.isNotEmpty(fh.mPendingTransactions)) {
            Logger.getInstance().log(FragmentNavigator.TAG, level, "onResumeFragments: queued Fragment Transactions : {}",
                    fh.mPendingTransactions.size());
            // Transactions are committed in the order they were queued, so the back stack ends up
            // as it would have without the pause.
            for (FragmentTransaction transaction : fh.mPendingTransactions) {
                Logger.getInstance().log(FragmentNavigator.TAG,
                        level,
                        "onResumeFragments: commit the queued FragmentTransaction : {}", transaction);
                transaction.commit();
            }
            // Cleared after committing so the same transactions are not committed again on the
            // next resume.
            fh.mPendingTransactions.clear();
        }
        // Runs after the queued transactions are committed, so any screen a deep link opens is
        // placed on top of them.
        handleIntentDeepLink();
    }

    @Override
    public boolean isPlayerEmpty() {
        FragmentNavigator fh = (FragmentNavigator) presenter;
        if (fh.mCurrentFragment != null) {
        }
        return false;
    }

    @Override
    public void reportQuickChannelChangeShown() {
        // Uses the child fragment manager, since the quick channel info is one of this fragment's
        // children.
        FragmentManager mFragmentManager = getChildFragmentManager();
        // Only when the info is showing: the session records that it was shown, then it is
        // dismissed; otherwise nothing happens.
        if (QuickChannelHelper.isInfoShowing(mFragmentManager)) {
            SessionManager.getInstance().attributes.put("quickChannelChangeInfoShown", Boolean.TRUE);
            QuickChannelHelper.dismissInfo(mFragmentManager);
        }
    }

    /**
     * Pauses through the shared media controller's transport controls and clears the background
     * fragment's visibleBehind flag.
     */
    @Override
    public void onVisibleBehindCanceled() {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                "onVisibleBehindCanceled called.");
        MediaSessionHolder.getInstance().mediaController.getTransportControls().pause();
        BackgroundPlaybackFragment bf = backgroundFragment;
        bf.visibleBehind = false;
    }

    /**
     * handleKeyEvent gets first pick; only if it returns false is the event routed by action to
     * onKeyDownEvent or onKeyUp, whose results are ignored. Other actions are dropped.
     */
    public void dispatchKeyEvent(KeyEvent kyeEvent) {
        if (!handleKeyEvent(kyeEvent)) {
            if (kyeEvent.getAction() == KeyEvent.ACTION_DOWN) {
                onKeyDownEvent(kyeEvent.getKeyCode(), kyeEvent);
            } else if (KeyEvent.ACTION_UP == kyeEvent.getAction()) {
                onKeyUp(kyeEvent.getKeyCode(), kyeEvent);
            }
        }
    }

    public boolean isLiveMode() {
        // True only in LIVE_MODE of the model shared with the MediaSessionHolder.
        return userExperience.mode == UserExperienceModel.Mode.LIVE_MODE;
    }

    public final void observeAppState() {
        // Channel updates are delivered on the main thread to a ChannelPickerSubscriber bound to
        // this fragment.
        PlaybackRepository.getInstance()
                .channelUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ChannelPickerSubscriber(this));
    }

    /**
     * Returns true when there is no current fragment or the current fragment uses key navigation.
     */
    public final boolean isPlayerInactive() {
        FragmentNavigator fh = (FragmentNavigator) presenter;
        BaseTvFragment mTvFragment = fh.mCurrentFragment;
        // Both onKeyUp and handleKeyEvent fall back to keyHandler only when this is true.
        return mTvFragment == null || mTvFragment.keyNavigationEnabled;
    }

    public void reportCurrentScreenName() {
        FragmentNavigator fh = (FragmentNavigator) presenter;
        BaseTvFragment fragment = fh.mCurrentFragment;
        // Only a current fragment that is also visible reports its name.
        if (fragment != null && fragment.isVisible()) {
            trackScreenName(fragment.getName());
        }
    }

    public void trackScreenName(String screenName) {
        // When StringUtils.hasText rejects the name, a debug line is logged and no screen is
        // tracked.
        if (StringUtils.hasText(screenName)) {
            AnalyticsTracker.trackScreen(screenName);
        } else {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                    "getScreenName() was not implemented for class");
        }
    }

    /**
     * Returns the FlowAction only if a router call reported it handled; in every other case,
     * including a blocked or unrecognised link, it returns null. router.lastAction is updated for
     * any recognised link not stopped by an alert.
     */
    public FlowAction handleDeepLink(Uri uri) {
        EventConstants.LogLevel level = EventConstants.LogLevel.DEBUG;
        Logger.getInstance().log(TAG, level,
                "Received deeplink: " + uri);
        String path = null;
        FlowAction action = null;

        // It bails out only when both hold: no profile is selected and deep linking is off. In
        // that case the intent is left in place, so a later onResumeFragments tries the same link
        // again.
        if (!mainController.profileSelectionPresenter.model.isProfileSelected() && !FeatureFlags.isDeepLinkingEnabled()) {
            return null;
        }
        Activity activity = getActivity();
        // Clearing the intent makes handleIntentDeepLink do nothing on the next resume, so one
        // link is routed once.
        if (null != activity) {
            // Consume the intent so that it is not handled again.
            activity.setIntent(null);
        }
        FlowHandler handler = flowHandler;
        Context context = getContext();
        // A null uri skips all routing and returns null, though the intent has already been
        // cleared.
        if (uri != null) {
            // Only action paths and TV provider content uris are routed.
            String uriPath = uri.getPath();
            boolean isFlowUri;
            // A uri counts as a flow link when its path starts with the path_action string, or
            // when it is a content uri with host android.media.tv; any other uri is ignored
            // without logging.
            if (uriPath != null && uriPath.startsWith(context.getString(R.string.path_action))) {
                isFlowUri = true;
            } else {
                isFlowUri = Objects.equals(uri.getScheme(), "content") && Objects.equals(uri.getHost(), "android.media.tv");
            }
            if (isFlowUri) {
                // While an alert is showing, the user gets a toast and the method returns action,
                // which is still null here; router.lastAction is not updated.
                if (AlertTracker.showing) {
                    String message = ClientDictionary.getInstance().getString(R.string.alexa_dismiss_alert);
                    ToastHelper.show(context, message);
                    return action;
                }
                action = new FlowAction(uri);
                DeepLinkRouter router = handler.router;
                boolean routed = true;
                // Any scan in progress is cancelled unless the first target is fastforward or
                // rewind; the check runs before the path is known, so it applies to every path.
                if (router.isScanning() && !(Objects.equals(action.getFirstTarget(), "fastforward")
                        || Objects.equals(action.getFirstTarget(), "rewind"))) {
                    router.handler.cancelScan();
                }
                // The path is lowercased, so "/Search" and "/search" both route to the search
                // case.
                String actionPath = action.path;
                if (actionPath != null) {
                    path = actionPath.toLowerCase();
                }
                // A FlowAction without a path leaves routed false.
                if (path != null) {
                    switch (path) {
                        case "/search": {
                            // In lite UX mode search links are skipped and reported as not routed.
                            if (AppManager.appComponent.getProfileManager().isLiteUXMode()) {
                                Logger.getInstance().log(DeepLinkRouter.TAG, level,
                                        "Hospitality Mode - Disabled FlowAction Search, Event skipped.");
                                routed = false;
                                break;
                            }
                            // The search term is the last target.
                            routed = router.handler.search(action.getLastTarget(), action);
                            break;
                        }
                        case "/navigate":
                            // routed starts false here, so an empty target list or an unknown
                            // target ends up not handled.
                            routed = false;
                            if (StringUtils.hasItems(action.targets)) {
                                String target = action.getFirstTarget();

                                String channelName = "";
                                String qualifier;
                                // The qualifier is the second target when there is one. For
                                // example, targets ["movies","all"] route to showAllMovies, while
                                // ["movies"] routes to showMovies.
                                if (action.targets.size() > 1) {
                                    qualifier = action.targets.get(1);
                                } else {
                                    qualifier = "";
                                }

                                // In lite UX mode, a target in this list breaks out of the
                                // navigate case with routed still false. The list is matched
                                // against the lowercased first target.
                                if (AppManager.appComponent.getProfileManager().isLiteUXMode()) {
                                    ArrayList<String> englishNames = new ArrayList<>(Arrays.asList("tv", "movies",
                                            "profile_selector", "recents", "parentalcontrol", "network", "networks",
                                            "/search"));

                                    String tmpTarget = target.toLowerCase();

                                    if (englishNames.contains(tmpTarget)) {
                                        break;
                                    }
                                }

                                // Targets are compared in lower case, and qualifiers with
                                // equalsIgnoreCase, so "TV" and "tv" route alike.
                                String lowerTarget = target.toLowerCase();
                                switch (lowerTarget) {
                                    case "scheduled_movies":
                                        routed = router.handler.showScheduledMovies();
                                        break;
                                    case "profile_recommendations":
                                        routed = router.handler.showProfileRecommendations(action);
                                        break;
                                    case "recommendations":
                                        routed = router.handler.showRecommendations(action);
                                        break;
                                    case "movies":
                                        if ("all".equalsIgnoreCase(qualifier)) {
                                            routed = router.handler.showAllMovies(action);
                                        } else {
                                            routed = router.handler.showMovies();
                                        }
                                        break;
                                    case "managerecording":
                                        routed = router.handler.showManageRecordings(action);
                                        break;
                                    case "search":
                                        routed = router.handler.showSearch(action);
                                        break;
                                    case "recorded_movies":
                                        routed = router.handler.showRecordedMovies();
                                        break;
                                    case "popular":
                                        routed = router.handler.showPopular(action);
                                        break;
                                    case "tv":
                                        if ("all".equalsIgnoreCase(qualifier)) {
                                            routed = router.handler.showAllTv(action);
                                        } else {
                                            routed = router.handler.showTv();
                                        }
                                        break;
                                    case "home":
                                        routed = router.handler.showHome(action);
                                        break;
                                    case "menu":
                                        routed = router.handler.showMenu(action);
                                        break;
                                    case "category":
                                        routed = router.handler.showCategory(action);
                                        break;
                                    case "guide":
                                        routed = router.handler.showGuide(action);
                                        break;
                                    case "parentalcontrol":
                                        routed = router.handler.showParentalControl(action);
                                        break;
                                    case "scheduled_episodes":
                                        routed = router.handler.showScheduledEpisodes();
                                        break;
                                    case "catchup":
                                        routed = router.handler.showCatchup(action);
                                        break;
                                    case "recorded_shows":
                                        routed = router.handler.showRecordedShows();
                                        break;
                                    case "recording":
                                        // With three or more targets, the third is the series id
                                        // and the qualifier picks the screen. For example,
                                        // ["recording","schedulerecording","abc"] calls
                                        // showScheduleRecording("abc"). Shorter links or other
                                        // qualifiers fall through to showManageRecordings.
                                        if (action.targets.size() >= 3) {
                                            String seriesId = action.targets.get(2);

                                            if ("episoderecording".equalsIgnoreCase(qualifier)) {
                                                routed = router.handler.showSeriesRecording(seriesId, action);
                                                break;
                                            } else if ("schedulerecording".equalsIgnoreCase(qualifier)) {
                                                routed = router.handler.showScheduleRecording(seriesId, action);
                                                break;
                                            }
                                        }
                                        routed = router.handler.showManageRecordings(action);
                                        break;
                                    case "recents":
                                        routed = router.handler.showRecents(action);
                                        break;
                                    case "networks": {
                                        // Compared case-sensitively: only "tv" or "movies" as the
                                        // last target routes; any other value leaves routed false.
                                        String recentCategory = action.getLastTarget();
                                        if (recentCategory.equals("tv")) {
                                            routed = router.handler.showTvNetworks();
                                        } else if (recentCategory.equals("movies")) {
                                            routed = router.handler.showMovieNetworks();
                                        }
                                        break;
                                    }
                                    case "scheduled_shows":
                                        routed = router.handler.showScheduledShows();
                                        break;
                                    case "profile_selector":
                                        routed = router.handler.showProfileSelector();
                                        break;
                                    case "settings":
                                        routed = router.handler.showSettings(action);
                                        break;
                                    case "network":
                                        // With more than two targets, the second-to-last is the
                                        // channel name and the last the call sign. For example,
                                        // ["network","X","Y"] calls showNetworkCategory("X",
                                        // action, "Y"), while ["network","Y"] calls
                                        // showNetwork("Y", action).
                                        if (action.targets.size() > 2) {
                                            if (StringUtils.hasItems(action.targets)) {
                                                channelName =
                                                        action.targets.get(action.targets.size() - 2);
                                            }

                                            String callSign = action.getLastTarget();

                                            routed = router.handler.showNetworkCategory(channelName, action, callSign);
                                        } else {
                                            String callSign = action.getLastTarget();
                                            routed = router.handler.showNetwork(callSign, action);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case "/play": {
                            routed = false;
                            // "live" is matched case-sensitively. Otherwise at least two targets
                            // are needed, with the first as type and the last as reference:
                            // ["movie","123"] calls playContent("movie","123"), and ["movie"]
                            // alone is not routed.
                            if ("live".equals(action.getFirstTarget())) {
                                routed = router.handler.playLive();
                            } else {
                                if (StringUtils.isNotEmpty(action.targets) && action.targets.size() >= 2) {
                                    String type = action.getFirstTarget();
                                    String refId = action.getLastTarget();
                                    if (StringUtils.hasText(type) && StringUtils.hasText(refId)) {
                                        routed = router.handler.playContent(type, refId);
                                    }
                                }
                            }
                            break;
                        }
                        case "/show": {
                            routed = false;
                            String mediaType = action.getFirstTarget();
                            if (Objects.equals("recording", mediaType)) {
                                // With scheduled recordings off, recording links of three or more
                                // targets are ignored, and so are shorter links.
                                if (!FeatureFlags.isScheduledRecordingEnabled() && action.targets.size() >= 3 || action.targets.size() < 3) {
                                    break;
                                }
                                // first arg: media type, second arg: recording type, third arg: ref id
                                String recordingType = action.targets.get(1);
                                String refId = action.targets.get(2);

                                // An empty reference id or a null recording type leaves the link
                                // not handled.
                                if (StringUtils.isEmpty(refId) || recordingType == null) {
                                    break;
                                }
                                // The recording type is matched case-sensitively, unlike the media
                                // type compared below.
                                switch (recordingType) {
                                    case "episode":
                                        routed = router.handler.showEpisodeRecording(refId, action);
                                        break;
                                    case "movie":
                                        routed = router.handler.showMovieRecording(refId, action);
                                        break;
                                    case "series":
                                        routed = router.handler.showSeriesRecording(refId, action);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            // The type is compared in lower case, so "Movie" and "movie" route alike.
                            String lowerType = mediaType != null ? mediaType.toLowerCase() : "";

                            switch (lowerType) {
                                case "episode":
                                case "movie":
                                    // Needs three or more targets, read as type, reference type
                                    // and id. A "shared" reference type is renamed:
                                    // ["movie","shared","42"] calls showMovie("shared_ref","42").
                                    if (action.targets.size() >= 3) {
                                        String refId = action.getLastTarget();
                                        String refType = action.targets.get(1);

                                        if ("shared".equals(refType)) {
                                            refType = "shared_ref";
                                        }
                                        if (Objects.equals(lowerType, "movie")) {
                                            routed = router.handler.showMovie(refType, refId);
                                        } else if (Objects.equals(lowerType, "episode")) {
                                            routed = router.handler.showEpisode(refType, refId);
                                        }
                                    }
                                    break;
                                case "series":
                                    // Two or more targets are needed; the series id is the last
                                    // one.
                                    if (action.targets.size() >= 2) {
                                        String seriesId = action.getLastTarget();
                                        routed = router.handler.showSeries(seriesId);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case "/control": {
                            // A null command is switched as "", which lands in the default branch
                            // as not handled. The argument bundle is passed only to rewind and
                            // fastforward.
                            String command = action.getFirstTarget();
                            Bundle args = action.getArguments();
                            switch (command != null ? command : "") {
                                case "scan_stop":
                                    routed = router.handler.stopScan();
                                    break;
                                case "start_over":
                                    routed = router.handler.startOver();
                                    break;
                                case "previous":
                                    routed = router.handler.playPrevious();
                                    break;
                                case "record":
                                    routed = router.handler.record();
                                    break;
                                case "resume":
                                    routed = router.handler.resume();
                                    break;
                                case "rewind":
                                    routed = router.handler.rewind(args);
                                    break;
                                case "skipad":
                                    routed = router.handler.skipAd();
                                    break;
                                case "unmute":
                                    routed = router.handler.unmute();
                                    break;
                                case "scan_start":
                                    routed = router.handler.startScan();
                                    break;
                                case "mute":
                                    routed = router.handler.mute();
                                    break;
                                case "next":
                                    routed = router.handler.playNext();
                                    break;
                                case "play":
                                    routed = router.handler.play();
                                    break;
                                case "stop":
                                case "pause":
                                    // While scanning, stop and pause count as handled without pausing.
                                    if (!router.isScanning()) {
                                        routed = router.handler.pause();
                                    }
                                    break;
                                case "go_live":
                                    routed = router.handler.goLive();
                                    break;
                                case "turn_on_cc":
                                    routed = router.handler.enableCaptions();
                                    break;
                                case "turn_off_cc":
                                    routed = router.handler.disableCaptions();
                                    break;
                                case "fastforward":
                                    routed = router.handler.fastForward(args);
                                    break;
                                default:
                                    routed = false;
                                    break;
                            }
                            break;
                        }
                        case "/watch":
                            routed = router.handler.watch(action);
                            break;
                        default:
                            routed = false;
                            break;
                    }
                } else {
                    routed = false;
                }
                // Records the action whether or not it was routed.
                router.lastAction = action;
                // Only a handled link returns its action; an unhandled one is logged as an error
                // and null is returned.
                if (routed) {
                    return action;
                }
                Logger.getInstance().log(handler.tag, EventConstants.LogLevel.ERROR,
                        "Deep-link Uri: " + uri + " was not handled");
            }
        }
        return null;
    }

    public FlowAction handleIntentDeepLink() {
        Activity activity = getActivity();
        // Without an activity or an intent there is nothing to route; after handleDeepLink clears
        // the intent, later calls end here.
        if (activity != null && activity.getIntent() != null) {
            return handleDeepLink(getActivity().getIntent().getData());
        }
        return null;
    }

    /** The section of the main menu that has the selection ("Main Navigation", "Recently Watched"). */
    public String section;
    /** Whether an overlay (such as the location alert) is up over the screens. */
    public boolean overlayVisible;

    /** The main menu's selected section changed: it is tracked as the screen shown. */
    public void setSection(String section) {
        // Stores the section before tracking it, so section always matches the last tracked name.
        this.section = section;
        trackScreenName(section);
    }

    /** The main menu came back on screen: the player's loading spinner is no longer wanted. */
    public void onMenuShown() {
        // Guards the case where the menu is shown before onActivityCreated has found the spinner.
        if (loadingSpinner != null) {
            hideSpinner();
        }
        reportCurrentScreenName();
    }

    public void showOverlay() {
        setOverlayVisible(true);
    }

    public void hideOverlay() {
        setOverlayVisible(false);
    }

    /**
     * A screen's loading overlay (the spinner) comes up while its content loads and goes when it
     * is there (BaseTvFragment.setOverlayVisible); screens hear of in-home changes through
     * onOverlayVisibilityChanged instead.
     */
    private void setOverlayVisible(boolean visible) {
        // overlayVisible is updated even when the spinner is not yet available.
        overlayVisible = visible;
        if (loadingSpinner != null) {
            // INVISIBLE keeps the spinner's layout space, unlike GONE.
            loadingSpinner.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void showSpinner() {
        loadingSpinner.setVisibility(View.VISIBLE);
    }

    public void hideSpinner() {
        loadingSpinner.setVisibility(View.INVISIBLE);
    }

    /**
     * Undoes showLoadingState: the FIRE_TV device type unblocks keys through keysBlocked, and
     * other devices clear the window's not-focusable flag. The flag is touched only while the
     * fragment is added, since getActivity is needed.
     */
    public void hideLoadingState() {
        loadingSpinner.setVisibility(View.INVISIBLE);
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            keysBlocked = false;
        } else {
            if (isAdded()) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * Must be paired with hideLoadingState, or keys stay blocked (FIRE_TV) or the window stays
     * unable to take key focus (other devices). The spinner is shown in both cases.
     */
    public void showLoadingState() {
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            keysBlocked = true;
        } else {
            if (isAdded()) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        showSpinner();
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.
     *
     * <p>This is called after {@link #onCreateView} and before
     * {@link #onViewStateRestored(Bundle)}.
     *
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "TV Controller Fragment - onActivityCreated()");
        // The navigator works on this fragment's child fragment manager and also gets the EPG DMA
        // manager from the app component.
        FragmentNavigator fh = new FragmentNavigator(getActivity(), getChildFragmentManager(), this,
                AppManager.appComponent.getEpgDmaManager());
        // Assigned first because the background fragment, postroll handler, flow handler, key
        // binding and navigation binder below all take it.
        this.presenter = fh;

        // The child is there because onCreateView committed it with commitNow.
        backgroundFragment = (BackgroundPlaybackFragment) getChildFragmentManager()
                .findFragmentById(R.id.background_playback_fragment);
        backgroundFragment.navigator = presenter;
        backgroundFragment.screenController = this;

        // The spinner and snack bar are looked up in the activity's layout, not in this fragment's
        // view.
        loadingSpinner = (ProgressBar) getActivity().findViewById(R.id.loading_spinner);
        snackBar = (TvSnackBar) getActivity().findViewById(R.id.tv_snack_bar);

        sPostrollHandler = new PostrollBackHandler(presenter);
        ConfigOverrides.Logging.isTinyDancer();
        if (Boolean.TRUE.equals(null)) {
            FrameLayout mTinyDancerLayout = (FrameLayout) getActivity().findViewById(R.id.tiny_dancer_container);
            mTinyDancerLayout.setVisibility(View.VISIBLE);
            TinyDancerOverlay dancer = new TinyDancerOverlay();
            TinyDancerOverlay.config.viewContainer = mTinyDancerLayout;
            dancer.show(getContext());
        }

        // A ReleaseOverlay is added here and also stored in the static ReleaseOverlay.current. The
        // layout params -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        ViewGroup empty_container = (ViewGroup) getActivity().findViewById(R.id.empty_container);
        Context containerContext = empty_container.getContext();
        empty_container.addView(ReleaseOverlay.current = new ReleaseOverlay(containerContext),
                new LinearLayout.LayoutParams(-1, -2));

        // The main menu is shown only when the activity layout has a ui_frame container.
        if (getActivity().findViewById(R.id.ui_frame) != null) {
            fh.showUi();
            fh.replaceUiFragment(new MainMenuFragment());
        }

        // With the feature off, its preference is removed and alexaHandler stays null.
        if (!FeatureFlags.isAlexaEnabled()) {
            ConfigOverrides.removePreference(R.string.pref_enable_alexa_feature);
        } else {
            alexaHandler = new AlexaHandler(getContext(), loginController);
        }

        fh.resume();

        flowHandler = new FlowHandler(getActivity(), presenter, this, loginController,
                AppManager.appComponent.getClientConfig());

        mediaControllerHelper = new MediaControllerHelper();
        // Binds the fallback key handler to the navigator and this controller, which it receives
        // through the binding.
        keyHandler.bind(new KeyHandlerBinding(presenter, this));

        // Static registry entry; onDestroy sets it back to null.
        NavigatorRegistry.navigator = new NavigationBinder(presenter);

        tracker = new InputTracker(getActivity());

        // The handler observes this fragment's lifecycle, not the activity's.
        lifecycleHandler = new ActivityLifeCycleActionHandler(getLifecycle());
        getLifecycle().addObserver(lifecycleHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // NewInstanceFactory creates the view model with its no-argument constructor; scoping it
        // to this fragment keeps it across configuration changes of this fragment.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(TvControllerViewModel.class);
        // Observed with this fragment as lifecycle owner, so the QuotaDowngradeHandler only
        // receives state while the fragment is started.
        viewModel.state.observe(this, new QuotaDowngradeHandler(this));
    }

    /**
     * Inflates the main layout and adds the background playback and loading fragments.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Create TV Controller Fragment view");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.tv_main, container, false);
        Fragment bpFragment = new BackgroundPlaybackFragment();
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.background_playback_fragment, bpFragment, null);
        // commitNow runs synchronously, so onActivityCreated can already find the background
        // fragment by id.
        transaction.commitNow();

        Fragment loadingFragment = new LoadingFragment();
        childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction2 = childFragmentManager.beginTransaction();
        transaction2.replace(R.id.loading_fragment, loadingFragment, null);
        // The loading fragment is committed the same way, right after the background one.
        transaction2.commitNow();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static references so they do not keep this fragment's navigator alive after
        // it is destroyed.
        NavigatorRegistry.navigator = null;
        sPostrollHandler = null;
    }

    /**
     * Handles key up events.
     *
     * @param keyCode key code
     * @param event   Key Event
     * @return true if handled otherwise false
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the loading state blocks keys on FIRE_TV, every key-up is swallowed.
        if (keysBlocked) {
            return true;
        }
        // Runs for every unblocked key-up, before any other check.
        this.backgroundFragment.triggerEndOfMedia();
        BaseTvFragment mTvFragment = ((FragmentNavigator) presenter).mCurrentFragment;
        // A back key-up that ends a long press carries FLAG_CANCELED_LONG_PRESS and is consumed
        // without navigating.
        if (KeyEvent.KEYCODE_BACK == keyCode && (event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) != 0) {
            return true;
        }
        // A visible snack bar is hidden by the first key-up; the current fragment still receives
        // the event, but its result is ignored and the key counts as handled.
        if (snackBar.getVisibility() == View.VISIBLE) {
            snackBar.setVisibility(View.GONE);
            if (mTvFragment != null) {
                mTvFragment.handleKeyUp(event);
            }
            return true;
        }

        BackgroundPlaybackFragment bf = this.backgroundFragment;
        View retryButton;
        boolean handledByBackground;
        // Any key except ENTER hides a visible network error layout and is consumed; ENTER is
        // excluded from this.
        if (bf.isAdded() && KeyEvent.KEYCODE_ENTER != keyCode && (retryButton = bf.networkErrorLayout) != null
                && retryButton.getVisibility() == View.VISIBLE) {
            bf.hideNetworkError();
            handledByBackground = true;
        } else {
            handledByBackground = false;
        }

        if (handledByBackground) {
            return true;
        } else if (mTvFragment != null && mTvFragment.handleKeyUp(event)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return isPlayerInactive() && keyHandler.handleKeyUp(keyCode, event);
        }
    }

    @Override
    public void onNetworkConnected(NetworkUtil.NetworkType networkMedium) {
        BackgroundPlaybackFragment bf = this.backgroundFragment;
        // The player is shown on resume unless the main menu is the current screen.
        boolean showPlayer = !(((FragmentNavigator) presenter).mCurrentFragment instanceof MainMenuFragment);
        EventConstants.LogLevel level = EventConstants.LogLevel.DEBUG;
        Logger.getInstance().log("BackgroundPlaybackFragment", level, "Network connected");
        bf.hideNetworkError();
        MediaControllerCompat controller = bf.mediaController;
        // Playback restarts only when there is a controller and it is not already playing; a null
        // playback state counts as not playing.
        if (controller != null && (controller.getPlaybackState() == null
                || controller.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING)) {
            Logger.getInstance().log("BackgroundPlaybackFragment", level, "Starting playback");
            PlaybackInfo media = MediaSessionHolder.getInstance().getCurrentItem();
            if (media != null) {
                ResumePlaybackTask task = new ResumePlaybackTask(bf.navigator, bf.screenController);
                ResumeRequest request = new ResumeRequest(media.content);
                request.showPlayer = showPlayer;
                // The stored position is in milliseconds and is divided down to whole seconds,
                // e.g. 125500 becomes 125.
                request.startPositionSec = bf.playbackPosition / 1000L;
                task.launch(request);
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {
        EventConstants.LogLevel level = EventConstants.LogLevel.DEBUG;
        Logger.getInstance().log(TAG, level,
                "Network has been disconnected.");
        BackgroundPlaybackFragment bf = this.backgroundFragment;
        Logger.getInstance().log("BackgroundPlaybackFragment", level, "Network disconnected");
        // Shows the background fragment's network error for the disconnect; onNetworkConnected
        // hides it again.
        bf.showNetworkTimeoutError("Network disconnected", 827);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on onStart having created statusHandler; its subscription is ended and nulled so
        // a later pause does not unsubscribe it twice.
        ResumeController resumeController = statusHandler;
        rx.Subscription subscription = resumeController.subscription;
        if (subscription != null) {
            subscription.unsubscribe();
            resumeController.subscription = null;
        }
        FragmentNavigator fh = (FragmentNavigator) presenter;
        fh.cancelSubscription();
        // Removed here because onResume adds it, keeping one registration per resume.
        NetworkManager.getInstance().listeners.remove(this);
        FragmentNavigator fragmentHost = (FragmentNavigator) presenter;

        // A playback overlay is popped before the navigator is marked inactive.
        if (fragmentHost.mCurrentFragment instanceof PlaybackOverlayFragment) {
            fragmentHost.popFragment(true);
        }
        // From here until onResumeFragments, the navigator is inactive.
        fragmentHost.mActive = false;
        MediaControllerHelper helper = this.mediaControllerHelper;
        MediaControllerCompat controller = helper.mediaController;
        // Unregisters the callback that onResume registered on the helper's controller.
        if (controller != null) {
            controller.unregisterCallback(helper.callback);
        }
    }

    @Override
    public void onResume() {
        EventConstants.LogLevel level = EventConstants.LogLevel.DEBUG;
        super.onResume();
        Logger.getInstance().log(TAG, level,
                "TV Controller Fragment - onResume()");
        // Matching removal is in onPause.
        NetworkManager.getInstance().listeners.add(this);

        MediaControllerHelper helper = this.mediaControllerHelper;
        Context context = getContext();
        FragmentManager fm = getChildFragmentManager();
        PlaybackSession playbackSession = MediaSessionHolder.getInstance().session;

        // A new callback is made on every resume and registered with a controller for the current
        // session token.
        helper.callback = new QuickChannelCallback(helper, playbackSession, fm);
        try {
            (helper.mediaController = new MediaControllerCompat(context, playbackSession.getMediaSessionToken()))
                    .registerCallback(helper.callback, null);
        } catch (RemoteException e) {
            // If the controller cannot be created, the error is logged and resume goes on without
            // the callback registered.
            Logger.getInstance().log(MediaControllerHelper.TAG, level,
                    "Error while creating MediaControllerCompat instance" + e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseTvFragment currentFragment = ((FragmentNavigator) presenter).mCurrentFragment;
        // A current fragment whose activity the app lifecycle reports as a leak activity is popped
        // before anything else starts.
        if (currentFragment != null && currentFragment.getActivity() != null
                && AppManager.appLifecycle.isLeakActivity(currentFragment.getActivity())) {
            ((FragmentNavigator) presenter).popFragment(true);
        }

        PlaybackSession playbackSession = MediaSessionHolder.getInstance().session;
        // The listener is removed again in onStop.
        playbackSession.listeners.add(playbackListener);

        statusHandler = new ResumeController(presenter, this,
                AppManager.appComponent.getStatusService());

        // The handler gets the shared playback session, the snack bar and a status callback bound
        // to this fragment.
        MediaSessionHandler sessionHandler = new MediaSessionHandler(getActivity(),
                MediaSessionHolder.getInstance().session, snackBar, new PlaybackStatusCallback(this));
        mediaSessionHandler = sessionHandler;
        try {
            (sessionHandler.mediaController = new MediaControllerCompat(sessionHandler.context,
                    sessionHandler.playbackSession.getMediaSessionToken())).registerCallback(sessionHandler.controllerCallback, null);
        } catch (RemoteException e) {
            // A failure is logged and onStart continues.
            Logger.getInstance().log(MediaSessionHandler.TAG, EventConstants.LogLevel.ERROR,
                    "Failed to create MediaControllerCompat with exception " + e.getMessage());
        }

        inHomeSubscription = AppManager.appComponent.getProfileManager()
                .getInHomeStatusChangedPublisher()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean o) {
                        Boolean inHomeStatus = (Boolean) o;
                        final ProfileManager profileManager = AppManager.appComponent.getProfileManager();

                        // Leaving home while the user is blocked out of home shows the
                        // no-out-of-home-right alert; the current fragment is told the in-home
                        // status in every case.
                        if (!inHomeStatus && profileManager.isOOHUserBlocked()) {
                            profileManager.showNoOutOfHomeRightAlert();
                        }
                        BaseTvFragment mTvFragment = ((FragmentNavigator) TvControllerFragment.this.presenter).mCurrentFragment;
                        if (mTvFragment != null) {
                            mTvFragment.onOverlayVisibilityChanged(inHomeStatus);
                        }
                    }
                });
        AppManager.appComponent.getLocationProvider();
        ConfigOverrides.dynamicLocation.isEnabled();
        AppManager.appComponent.getLocationProvider();
        ConfigOverrides.dynamicLocation.isEnabled();
        if (null != alexaHandler && loginController.getLoginStatus() == LoginStatus.LoggedIn) {
            ProfileFetcher fetcher = new ProfileFetcher(this);
            // The profile fetch runs on the io scheduler; onErrorComplete turns any error into
            // completion, so failures are dropped.
            rx.Completable.fromAction(fetcher).subscribeOn(Schedulers.io()).onErrorComplete().subscribe();
        }
        // Built only on the first start, so later starts reuse the same controller and presenters.
        if (null == mainController) {
            ProfileManager profileManager = AppManager.appComponent.getProfileManager();
            Context applicationContext = getActivity().getApplicationContext();
            mainController = new MainController(getActivity(), presenter, backgroundFragment,
                    new ProfileSelectionPresenter(profileManager,
                            presenter, this, new ProfileSelectionCallback(this)),
                    loginController, new LoginStatusHandler(applicationContext,
                    presenter, this, profileManager),
                    new VendingHandler(VendingManager.getInstance(),
                            AppManager.appComponent.getClientConfig(),
                            applicationContext, this,
                            backgroundFragment));
        }
        MainController controller = mainController;
        // The matching unregister is in onStop.
        controller.loginController.registerListener(controller.loginListener);
        ProfileSelectionPresenter profilePresenter = controller.profileSelectionPresenter;
        // A fresh selection listener is installed on each start; onStop sets it back to null.
        profilePresenter.model.listener = new ProfileSelectionPresenter.SelectionListener(profilePresenter);
        ProfileSelectionModel model = profilePresenter.model;
        // Ends any earlier profile subscription first, so repeated starts do not leave two
        // subscribers.
        model.unsubscribe();
        model.profileSubscription = model.profileManager.getProfileChangedObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProfileChangeSubscriber(model));
        // A logged-in user gets the login state applied and the FireTvDependency initialized if
        // one is provided; otherwise the logged-out handler runs at once.
        if (controller.loginController.getLoginStatus() == LoginStatus.LoggedIn) {
            controller.applyLoginState(true);
            Context applicationContext = controller.activity.getApplicationContext();
            FireTvDependency dependency = (FireTvDependency) FireTVDependencyUtils.dependency.getValue();
            if (dependency != null) {
                dependency.initialize(applicationContext);
            }
        } else {
            controller.loginListener.onLoggedOut();
        }

        if (!sInitialized) {
            sInitialized = true;
            AppComponent appGraph = AppManager.appComponent;
            EasAlertHandler alertHandler = new EasAlertHandler(getContext(), appGraph);
            LoginController alertLoginController = ((AppComponent) appGraph).getLoginController();
            AppLifecycle appLifecycle = AppManager.appLifecycle;
            // Registers only when the handler is enabled and not yet registered, attaching both a
            // lifecycle listener and a login listener.
            if (!alertHandler.registered && alertHandler.isEnabled()) {
                alertHandler.registered = true;
                alertHandler.loginController = alertLoginController;
                appLifecycle.addListener(alertHandler.lifecycleListener);
                alertLoginController.registerListener(alertHandler.loginListener);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PlaybackSession playbackSession = MediaSessionHolder.getInstance().session;

        // Without a playback session there is no position to save and no listener to remove.
        if (playbackSession != null) {
            final MediaSessionHolder sessionHolder = MediaSessionHolder.getInstance();

            if (sessionHolder.session != null) {
                // Store the playback position and, for programs and recordings, the absolute playback time.
                final UserExperienceModel mLiveTVModel = sessionHolder.userExperience;
                final PlaybackInfo media = sessionHolder.getCurrentItem();
                final PlaybackStateCompat playbackState =
                        sessionHolder.session != null ? sessionHolder.mediaController.getPlaybackState() : null;
                // The position is -1 when there is no playback state; the timestamp is reset to -1
                // before it is derived.
                long position = mLiveTVModel.playbackPosition = playbackState != null ? playbackState.getPosition() : -1L;
                mLiveTVModel.playbackTimestamp = -1L;
                if (position != -1L && media != null) {
                    // Ordinal 0 takes the program's start time, ordinal 2 the recording's start
                    // time, and any other type keeps -1 so no timestamp is stored.
                    int ordinal = media.model.mediaType.ordinal();
                    long startTime;
                    if (ordinal != 0) {
                        if (ordinal == 2) {
                            startTime = media.getRecording().recording_start_time;
                        } else {
                            startTime = -1L;
                        }
                    } else {
                        ProgramData data = media.content != null ? media.content.program : null;
                        if (data != null) {
                            startTime = data.start_time;
                        } else {
                            startTime = -1L;
                        }
                    }
                    if (startTime != -1L) {
                        // The start time is multiplied by 1000 to match the millisecond position.
                        // For example, a start of 1000 and a position of 30000 give 1030000.
                        mLiveTVModel.playbackTimestamp = startTime * 1000L + mLiveTVModel.playbackPosition;
                    }
                }
            }

            playbackSession.listeners.remove(playbackListener);
        }

        MainController controller = mainController;
        // Undoes each registration made in onStart: the login listener, the EAS alert, the profile
        // subscription and listener, and any pending purchase operation.
        controller.loginController.unregisterListener(controller.loginListener);
        LoginStatusHandler loginStatusHandler = controller.loginStatusHandler;
        EasAlertState easAlert = loginStatusHandler.easAlert;
        if (easAlert != null) {
            easAlert.dismiss();
        }
        loginStatusHandler.easAlert = null;
        ProfileSelectionPresenter profilePresenter = controller.profileSelectionPresenter;
        profilePresenter.model.unsubscribe();
        profilePresenter.model.listener = null;
        PendingOperation pendingOperation = controller.vendingHandler.purchaseFlow.pendingOperation;
        if (pendingOperation != null) {
            pendingOperation.cancel();
        }
        controller.release();

        MediaSessionHandler sessionHandler = this.mediaSessionHandler;
        // The subscription is nulled after unsubscribing, so a later stop finds nothing to end.
        rx.Subscription sessionSubscription = sessionHandler.subscription;
        if (sessionSubscription != null) {
            sessionSubscription.unsubscribe();
            sessionHandler.subscription = null;
        }
        // Unregisters the callback registered on this start's media controller.
        sessionHandler.mediaController.unregisterCallback(sessionHandler.controllerCallback);

        rx.Subscription subscription = this.inHomeSubscription;
        // Ends the in-home subscription made in onStart.
        if (subscription != null) {
            subscription.unsubscribe();
            this.inHomeSubscription = null;
        }
        AlexaHandler alexa = alexaHandler;
        if (null != alexa) {
            alexa.release();
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // An active EAS force tune blocks every key before any other handling.
        if (EasAlertState.forceTuneActive) {
            Logger.getInstance().log("Key", EventConstants.LogLevel.DEBUG,
                    "Key Not Dispatched. Blocked by EAS Alert w/ EANForceTuner: %s", event.toString());
            return true;
        }

        BaseTvFragment mTvFragment = ((FragmentNavigator) presenter).mCurrentFragment;
        // Keys are swallowed while blocked, and long presses are swallowed while the current
        // fragment does not use key navigation.
        if (keysBlocked || (event.isLongPress() && null != mTvFragment && !mTvFragment.isKeyNavEnabled())) {
            return true;
        }

        // Any key press cancels the navigator's pending subscription.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            ((FragmentNavigator) presenter).cancelSubscription();
        }

        // On back release, the postroll handler shows the menu only when the main menu is current
        // and not hidden and showMenuOnBack is set; otherwise handling continues.
        if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            PostrollBackHandler postrollHandler = sPostrollHandler;
            Fragment current = ((FragmentNavigator) postrollHandler.navigator).mCurrentFragment;
            boolean handled;
            if (current instanceof MainMenuFragment && !current.isHidden()) {
                postrollHandler.log("Handle back key for postroll - Menu is hidden. Should show? "
                        + postrollHandler.showMenuOnBack);
                if (postrollHandler.showMenuOnBack) {
                    postrollHandler.showMenu();
                    handled = true;
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
            if (handled) {
                return true;
            }
        }
        // A long press of DPAD_CENTER opens options unless the app is in restricted mode or lite
        // UX mode; in those modes it continues as a normal key.
        if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN
                && event.isLongPress()) {
            if (!AppManager.isRestrictedMode()
                    && !AppManager.appComponent.getProfileManager().isLiteUXMode()) {
                ((FragmentNavigator) presenter).showOptions(null);
                return true;
            }
        }

        if (null != mTvFragment && mTvFragment.isAdded() && mTvFragment.isResumed()) {
            // Dispatch keys only to an added and resumed fragment
            boolean consumed;
            // The fragment's own key handler goes first when key navigation is on. Otherwise a
            // press goes to handleSeekKey and a release to onKeyDownDefault.
            if (mTvFragment.keyNavigationEnabled && mTvFragment.keyHandler != null
                    && mTvFragment.keyHandler.handleKeyEvent(event)) {
                consumed = true;
            } else {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    consumed = mTvFragment.handleSeekKey(event);
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    consumed = mTvFragment.onKeyDownDefault(event);
                } else {
                    consumed = false;
                }
            }
            if (consumed) {
                return true;
            }
        }
        // Reached only when nothing above consumed the event.
        return isPlayerInactive() && keyHandler.handleKeyEvent(event);
    }

    @Override
    public boolean onAlertRequested(Alert mDisplayedAlert) {
        AlertDispatcher.getInstance();
        FragmentActivity activity = getActivity();
        // Shows the alert on the hosting activity and always reports it as handled.
        mDisplayedAlert.show(activity);
        return true;
    }

    /**
     * Handles key down events. The back key and the media play/pause key are consumed here.
     */
    @Override
    public boolean onKeyDownEvent(int keyCode, KeyEvent event) {
        // While the loading state blocks keys, every key-down is swallowed.
        if (keysBlocked) {
            return true;
        }
        BaseTvFragment mTvFragment = ((FragmentNavigator) presenter).mCurrentFragment;
        // Check for any key handling requested by the current UI
        if (mTvFragment != null && mTvFragment.handleChannelChangeKey(event)) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // startTracking lets the framework follow a long press, which marks the key-up
                // with FLAG_CANCELED_LONG_PRESS that onKeyUp checks.
                event.startTracking();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Play/pause is consumed here without acting on it.
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onBackKeyDown(int keyCode, KeyEvent event) {
        BaseTvFragment mTvFragment = ((FragmentNavigator) presenter).mCurrentFragment;

        // Acts only when the current fragment uses key navigation; otherwise false lets the back
        // key go on.
        if ((null != mTvFragment) && (KeyEvent.KEYCODE_BACK == keyCode && mTvFragment.isKeyNavEnabled())) {
            // On FireTV, back on the visible main menu moves the task to the back instead of navigating back
            if (mTvFragment instanceof MainMenuFragment &&
                    mTvFragment.isVisible() && AppManager.getDeviceType() == DeviceType.FIRE_TV) {
                ((FragmentNavigator) presenter).popToFirstFragment(true);
                // moveTaskToBack needs the activity, so it runs only while the fragment is added.
                if (isAdded()) {
                    getActivity().moveTaskToBack(true);
                }
            } else {
                ((FragmentNavigator) presenter).goBack();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
