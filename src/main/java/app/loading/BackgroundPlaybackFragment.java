/*
 * Runs the video surface that sits behind the TV screens. It owns one player session lease and
 * turns media-controller state changes and player listener callbacks into the spinner, timers,
 * error messages, postroll imagery and navigation after playback ends. The controller callback
 * holds the state machine: BUFFERING arms a one-second spinner timer and a fifteen-second timeout,
 * PLAYING clears them and arms the standby timer, and ERROR either retries silently up to three
 * times or picks a dialog or in-view message by error code, then stops the session. Timers,
 * `errorDialog` and `errorShown` are fields shared by the callback, the lifecycle methods and the
 * UI helpers. `onCreate` must run before `onCreateView`, because it creates `playbackStats`, and
 * `onCreateView` must run before any playback callback, because it binds the views and the
 * controller those callbacks use.
 */
package app.loading;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;
import app.config.overrides.ConfigOverrides;
import app.content.util.ConfigManager;
import app.content.util.ContentUtils;
import app.content.util.logging.Logger;
import com.symerex.client.connect.core.session.SessionManager;
import app.util.ChannelBlackoutUtils;
import app.core.util.PlayNextHelper;
import app.core.util.rx.DebouncedTrigger;
import app.util.dictionary.ClientDictionary;
import app.error.ErrorDialogAction;
import app.error.NoNetworkErrorDialog;
import app.content.util.alerts.AlertConfig;
import app.error.NetworkErrorDialog.NetworkErrorDialogBuilder;
import app.error.RetryListener;
import app.media.metadata.MediaMetadata;
import playerkit.tracks.Track;
import app.channel.model.Channel;
import app.player.timeshift.MediaSessionProvider;
import app.player.timeshift.PlaybackListenerDispatch;
import app.player.timeshift.PlaybackSession;
import app.playback.model.PlaybackInfo;
import app.playback.policy.MediaSessionHolder;
import app.playback.policy.PlaybackClock;
import app.playback.policy.PlaybackPolicy;
import app.playback.resume.FlowRouter;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.playback.resume.TvControllerFragment;
import app.playback.start.StartPlaybackHandler;
import app.player.events.PlaybackEvent;
import app.playback.stats.PlaybackStats;
import app.client.connect.platform.tv.postroll.PostrollBackHandler;
import app.postroll.PostrollModel;
import app.screens.exit.EndOfPlaybackFragment;
import app.tv.ui.fragment.NavigationHost;
import app.ui.dialog.DialogManager;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.mediaengine.PlayerBufferingCause;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.NetworkUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

/**
 * Registers itself as a listener on the session in `onCreateView` and removes itself in
 * `onDestroyView`, so player callbacks arrive only while a view exists.
 */
public class BackgroundPlaybackFragment extends Fragment implements BackgroundPlaybackView, PlaybackSession.PlaybackListener {

    private static final String TAG = "BackgroundPlaybackFragment";
    public static final int DEFAULT_STATE = 0;
    /**
     * Set when the stream-limit, same-IP or generic media dialog is built. Those three branches
     * show a dialog only while this is null. In this class only `resetPlayer` clears it, so at
     * most one of those dialogs appears per played item.
     */
    public NetworkErrorDialogBuilder errorDialog;
    //Track if an error is already shown
    public boolean errorShown;

    /**
     * Cast to `TvControllerFragment` when playback ends and passed to the PIN callback after a
     * seek, so it must be of that type when those run.
     */
    public FlowRouter screenController;
    /**
     * Pending one-second timer that shows the buffering spinner. Every PLAYING, ERROR or reset
     * unsubscribes it and sets it to null, so short buffering never shows the spinner.
     */
    public Subscription hideSubscription;
    /**
     * Written only from updates whose state is PLAYING, so it keeps the last position seen while
     * playing, not the position during buffering or pause.
     */
    public long playbackPosition;
    public TextView mediaStatsView;
    public SimpleDraweeView splashImageView;
    /**
     * Lease created in `onCreateView`, replaced if the view is rebuilt, and released in
     * `onDestroyView`. `stopPlaybackSession` and `showNetworkTimeoutError` dereference it without
     * a null check, so they rely on `onCreateView` having run.
     */
    public MediaSessionProvider.SessionLease playerSession;
    /**
     * Captured when buffering starts and cleared to null on STOPPED. Other states keep the last
     * value.
     */
    public PlaybackInfo currentPlaybackInfo;
    public ProgressBar bufferingSpinner;
    public MediaControllerCompat mediaController;
    /**
     * Main-looper handler. The controller callback is registered on it, so every state change is
     * handled on the main thread. UI runnables posted from other threads also go through it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Result of `requestVisibleBehind` in `onPause`. When true, `onResume` does not restart paused
     * playback, since playback was allowed to continue behind the activity.
     */
    public boolean visibleBehind;
    /**
     * Standby countdown. `triggerEndOfMedia` only feeds `mediaEvents` when this is non-null.
     * Cancelling unsubscribes it but keeps the reference.
     */
    public Subscription standbySubscription;
    public Subscription inHomeSubscription;
    /**
     * Fifteen-second buffering timeout. Null means none is pending. `cancelRetryTimer` always
     * nulls it, so the next BUFFERING transition can arm a fresh one.
     */
    public Subscription retrySubscription;
    public LinearLayout networkErrorLayout;
    public TextView networkErrorText;
    /**
     * Cast to `FragmentNavigator` in several places to read the current fragment or push a new
     * one.
     */
    public NavigationHost navigator;
    /**
     * Built in the constructor around `MediaEventAction`, started in `onCreate` and unsubscribed
     * in `onDestroy`.
     */
    public DebouncedTrigger mediaEvents;
    public SimpleDraweeView postrollImageView;
    /**
     * Value returned by `positionTracker` on each position tick. Reset to false when a new video
     * becomes ready.
     */
    public boolean playNextShown;
    public AnimatedButton playNextButton;
    /**
     * Created in `onCreateView` after `mediaController` is known, since it is built around that
     * controller.
     */
    public PlayNextHelper positionTracker;
    /**
     * Created in `onCreate`. `hideBufferingSpinner` calls into it, so any path that hides the
     * spinner needs `onCreate` to have run first.
     */
    public PlaybackStats playbackStats;

    public BackgroundPlaybackFragment() {
        // Created here, ahead of the lifecycle, so `triggerEndOfMedia` always has a trigger to
        // feed. It only starts emitting after `start()` in `onCreate`.
        mediaEvents = new DebouncedTrigger(new MediaEventAction(this));
    }

    /**
     * Registered on the controller with `mainHandler`. Its two fields live as long as this
     * fragment, so the retry count and the last state carry across items played in the same view.
     */
    public MediaControllerCompat.Callback playbackCallback = new MediaControllerCompat.Callback() {

        // Silent retries since the last PLAYING. Errors seen with values 0, 1 and 2 retry and
        // raise it to 3. The next consecutive error fails the `< 3` test, so it reaches the dialog
        // path and the count resets to 0.
        public int retryCount = 0;
        // Last state whose code differed from the one before. Null makes the next update count as
        // a transition. It is set back to null after each error, so a repeated ERROR is not
        // dropped as a duplicate.
        public PlaybackStateCompat lastState = null;

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            int playbackState = state.getState();
            //save the most recently received playback position
            if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                playbackPosition = state.getPosition();
            }

            // Only changes of state code run the handlers below. For the sequence PLAYING,
            // PLAYING, BUFFERING, the first and third updates run them, while the second only
            // refreshes `playbackPosition`.
            if (lastState == null || lastState.getState() != playbackState) {
                lastState = state;
                // The shared session flag mirrors whether the latest transition is PLAYING.
                SessionManager.getInstance().playing = lastState.getState() == PlaybackStateCompat.STATE_PLAYING;

                if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                    currentPlaybackInfo = getCurrentPlaybackInfo();
                    Bundle bundle = state.getExtras();
                    // Missing extras, or a missing "BUFFERING_CAUSE" entry, fall back to
                    // NEW_SESSION, so the spinner action always receives a cause.
                    PlayerBufferingCause bufferingCause = bundle != null ? (PlayerBufferingCause) bundle.getSerializable("BUFFERING_CAUSE")
                            : null;
                    if (bufferingCause == null) {
                        bufferingCause = PlayerBufferingCause.NEW_SESSION;
                    }
                    // Drops any earlier spinner timer before a new one may be armed, so at most
                    // one is pending.
                    if (hideSubscription != null && !hideSubscription.isUnsubscribed()) {
                        hideSubscription.unsubscribe();
                    }
                    hideSubscription = null;
                    // The spinner timer is armed only when no overlay fragment is visible, meaning
                    // the current fragment is null or hidden. If an overlay is showing, buffering
                    // shows no spinner.
                    if (((FragmentNavigator) navigator).mCurrentFragment == null || ((FragmentNavigator) navigator).mCurrentFragment.isHidden()) {
                        hideSubscription = Observable.timer(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).toSingle()
                                .subscribe(new ShowBufferingAction(BackgroundPlaybackFragment.this, bufferingCause), ShowBufferingErrorAction.INSTANCE);
                    }
                    // Armed only if no timeout is pending, so later BUFFERING transitions do not
                    // restart it. Example: buffering at 0 s arms a timeout for 15 s. PLAYING at 5
                    // s cancels it. Buffering again at 8 s arms a new one for 23 s.
                    if (retrySubscription == null) {
                        retrySubscription = Observable.timer(15L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).toSingle()
                                .subscribe(new BufferingTimeoutAction(BackgroundPlaybackFragment.this), BufferingTimeoutErrorAction.INSTANCE);
                    }
                } else if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                    // Reaching PLAYING restores the full silent-retry budget and clears the
                    // shown-error flag.
                    retryCount = 0;
                    errorShown = false;
                    if (hideSubscription != null && !hideSubscription.isUnsubscribed()) {
                        hideSubscription.unsubscribe();
                    }
                    hideSubscription = null;
                    cancelRetryTimer(BackgroundPlaybackFragment.this);
                    hideNetworkError();
                    hideBufferingSpinner(BackgroundPlaybackFragment.this);
                    // The standby countdown starts only if none is running, so later PLAYING
                    // transitions do not extend it. Once it fires or is cancelled it reports
                    // unsubscribed, and the next PLAYING starts a new one.
                    if (standbySubscription == null || standbySubscription.isUnsubscribed()) {
                        startStandbyTimer();
                    }
                } else if (playbackState == PlaybackStateCompat.STATE_ERROR) {
                    // All pending timers, the spinner and the standby countdown are cleared before
                    // deciding between a silent retry and a visible error.
                    if (hideSubscription != null && !hideSubscription.isUnsubscribed()) {
                        hideSubscription.unsubscribe();
                    }
                    hideSubscription = null;
                    cancelRetryTimer(BackgroundPlaybackFragment.this);
                    hideBufferingSpinner(BackgroundPlaybackFragment.this);
                    cancelStandbyTimer();
                    CharSequence errorMsg = lastState.getErrorMessage();
                    Bundle bundle = lastState.getExtras();
                    // Without extras, the code falls back to 0 and the diagnostic code to an empty
                    // string. Neither matches any dedicated branch, so such errors can retry
                    // silently and otherwise get the generic dialog.
                    long errorCode = bundle != null ? bundle.getLong("ERRORCODE") : 0;
                    String diagnosticCode = bundle != null ? bundle.getString("DIAGNOSTIC_CODE") : "";
                    Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "could not play content due to error: {}", errorMsg);
                    // Any dialog already on screen is dismissed, so a retry or the new error does
                    // not stack on an old one.
                    DialogManager.dismissAll();
                    // A single retry action serves both as the silent retry and as the retry
                    // handler passed to the error dialogs.
                    final PlaybackRetryAction retryAction = new PlaybackRetryAction(BackgroundPlaybackFragment.this, errorCode, errorMsg, diagnosticCode);
                    boolean canRetry = false;
                    // A silent retry needs all of the following. First, no failure reason is
                    // recorded on the session, or there is no session. Second, the clock is
                    // synchronized or no blackout is active. Third, fewer than three retries have
                    // been made.
                    if ((playerSession == null || !StringUtils.isNotEmpty(playerSession.getSession().getFailureReason()))
                            && (PlaybackClock.isSynchronized() || !ChannelBlackoutUtils.isBlackoutActive()) && retryCount < 3) {
                        Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "media sessionWrapper error occurred; retry silently #{}", retryCount);

                        // The five codes excluded here are exactly the ones `handlePlaybackError`
                        // gives their own branch, so they always reach a visible error.
                        if (errorCode != 2181038229L && errorCode != 412L && errorCode != 409L && errorCode != 2147876930L && errorCode != 9L) {
                            Logger.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                                    "SILENT RETRY ACTIVATED: backgroundplaybackfragment error, errorCode == {} error message from media sessionWrapper == {} network available: {}",
                                    errorCode, errorMsg, isAdded() ? NetworkUtil.isNetworkAvailable(getActivity()) : "NA");
                            canRetry = true;
                        }
                    }

                    if (canRetry) {
                        retryCount++;
                        retryAction.onRetry();
                        // Clearing the last state makes the next update from the retried session
                        // count as a transition, even if it is ERROR again.
                        lastState = null;
                        return;
                    }
                    // Giving up resets the budget, so the next run of failures again gets three
                    // silent retries.
                    retryCount = 0;

                    handlePlaybackError(errorCode, errorMsg, diagnosticCode, retryAction);
                    lastState = null;
                } else {
                    // Only STOPPED forgets the captured item. PAUSED and other states just clear
                    // the spinner and the timeout.
                    if (playbackState == PlaybackStateCompat.STATE_STOPPED) {
                        currentPlaybackInfo = null;
                    }
                    cancelRetryTimer(BackgroundPlaybackFragment.this);
                    // While `errorShown` is set, the in-view network message stays visible across
                    // non-error transitions.
                    if (!errorShown) {
                        hideNetworkError();
                    }
                    hideBufferingSpinner(BackgroundPlaybackFragment.this);
                }
            }
        }

        // Chooses the UI by error code, and every branch then stops the session through
        // `resetPlaybackUi`. Only the stream-limit, same-IP and generic branches check
        // `errorDialog`. The no-network and timeout branches build a new dialog each time.
        public final void handlePlaybackError(long errorCode, CharSequence errorMsg, String diagnosticCode, RetryListener retryAction) {
            // A cancelable no-network dialog with retry. Its code text comes from a "NET" alert
            // with code 1.
            if (errorCode == 2181038229L) {
                AlertConfig alertConfig = new AlertConfig("NET");
                alertConfig.code = 1;
                String diagnosticInfo = alertConfig.format();
                NoNetworkErrorDialog noNetworkDialog = new NoNetworkErrorDialog();
                noNetworkDialog.cancelable = true;
                noNetworkDialog.setCode(diagnosticInfo);
                noNetworkDialog.actionHandler = new ErrorDialogAction(retryAction);
                noNetworkDialog.showDefault();
            } else if (errorCode == 412L) {
                // Not cancelable. What happens on dismiss is left to the stream-limit listener.
                // The dialog is kept in `errorDialog`, which blocks further dialogs of the guarded
                // kinds until `resetPlayer`.
                if (errorDialog == null) {
                    NetworkErrorDialogBuilder dialog = new NetworkErrorDialogBuilder("Don't cross the streams");
                    dialog.titleResId = R.string.media_err_stream_manager_resource_limit_title;
                    dialog.messageResId = R.string.media_err_stream_manager_resource_limit_message;
                    dialog.setCode(diagnosticCode);
                    dialog.cancelable = false;
                    dialog.dismissListener = new StreamLimitDialogListener(BackgroundPlaybackFragment.this);
                    errorDialog = dialog;
                    errorDialog.showDefault();
                }
            } else if (errorCode == 409L) {
                if (errorDialog == null) {
                    NetworkErrorDialogBuilder dialog = new NetworkErrorDialogBuilder("Same Ip Streaming");
                    dialog.titleResId = R.string.same_ip_error_title;
                    dialog.messageResId = R.string.same_ip_error_message;
                    dialog.setCode(diagnosticCode);
                    dialog.cancelable = false;
                    dialog.dismissListener = new SameIpDialogListener(BackgroundPlaybackFragment.this);
                    errorDialog = dialog;
                    errorDialog.showDefault();
                }
            } else if (errorCode == 2147876930L) {
                // With a network, the user gets a dialog with retry and a "MED" alert code 823.
                // Without one, only the in-view message with the same sub-code is shown.
                boolean networkAvailable = NetworkUtil.isNetworkAvailable(getContext());
                if (networkAvailable) {
                    NetworkErrorDialogBuilder dialog = new NetworkErrorDialogBuilder("Timeout exception during streaming");
                    dialog.titleResId = R.string.no_network_error_title;
                    dialog.setCodeText(ClientDictionary.getInstance().getString(R.string.no_network_error_message));
                    AlertConfig alertConfig = new AlertConfig("MED");
                    alertConfig.code = 823;
                    alertConfig.errorCode = errorCode;
                    alertConfig.diagnosticCode = diagnosticCode != null ? diagnosticCode : "";
                    dialog.setCodeFrom(alertConfig);
                    dialog.actionHandler = new ErrorDialogAction(retryAction);
                    dialog.showDefault();
                } else {
                    showNetworkTimeoutError("Timeout exception during streaming, no network available", 823);
                }
            } else if (errorCode == 9L) {
                // Shows only the in-view message with sub-code 825. No dialog is built and the
                // network state is not checked.
                showNetworkTimeoutError("No internet error during streaming", 825);
            } else {
                // The fallback needs an attached fragment. The dialog appears only if no guarded
                // dialog exists and the network is up, otherwise the error is just logged. The
                // title prints the code in lowercase hex: an error code of 31 gives "Media error
                // (0x1f)".
                Context context = getContext();
                if (context != null) {
                    String message = ClientDictionary.getInstance().getString(R.string.server_not_available_message) + "\n";
                    Logger.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "backgroundplaybackfragment error, errorCode == {} error message from media sessionWrapper == {} network available: {}", errorCode, errorMsg, NetworkUtil.isNetworkAvailable(context));
                    if (errorDialog == null && NetworkUtil.isNetworkAvailable(context)) {
                        NetworkErrorDialogBuilder dialog = new NetworkErrorDialogBuilder(String.format("Media error (0x%x)", errorCode));
                        dialog.setCodeText(message);
                        AlertConfig alertConfig = new AlertConfig("MED");
                        alertConfig.code = 26;
                        alertConfig.errorCode = errorCode;
                        alertConfig.diagnosticCode = diagnosticCode != null ? diagnosticCode : "";
                        dialog.setCodeFrom(alertConfig);
                        dialog.actionHandler = new ErrorDialogAction(retryAction);
                        errorDialog = dialog;
                        errorDialog.showDefault();
                    }
                }
            }
            // Runs after every branch, even when no dialog was shown, so a failed item never stays
            // attached to the player.
            resetPlaybackUi();
        }
    };

    /**
     * Static, taking the fragment, so the callback and `resetPlayer` share it. The field is nulled
     * even when it was already null, which lets the next BUFFERING arm a fresh timeout.
     */
    public static void cancelRetryTimer(BackgroundPlaybackFragment fragment) {
        if (fragment.retrySubscription != null) {
            fragment.retrySubscription.unsubscribe();
        }
        fragment.retrySubscription = null;
    }

    /**
     * Closes the buffering measurement in the stats as well as hiding the spinner. It needs both
     * `onCreate` (stats) and `onCreateView` (view) to have run.
     */
    public static void hideBufferingSpinner(BackgroundPlaybackFragment fragment) {
        fragment.playbackStats.endBuffering();
        fragment.bufferingSpinner.setVisibility(View.GONE);

    }

    public final void hidePlayNextButton() {
        playNextButton.setVisibility(View.GONE);
        // The click listener is removed too, so a hidden button cannot start the next item.
        playNextButton.setOnClickListener(null);
    }

    /**
     * Readies the player views for a new start: timers, spinner, error message and play-next button
     * of the previous item are cleared.
     */
    public void resetPlayer() {
        cancelRetryTimer(this);
        if (hideSubscription != null) {
            hideSubscription.unsubscribe();
            hideSubscription = null;
        }
        errorShown = false;
        // Clearing the dialog reference lets the next stream-limit, same-IP or generic error show
        // its dialog again.
        errorDialog = null;
        // Before the view exists, or after it is gone, only the timers and flags are reset,
        // because the helpers below touch views.
        if (getView() != null) {
            hideBufferingSpinner(this);
            hideNetworkError();
            hidePlayNextButton();
        }
    }

    public void postUiUpdate() {
        // Posting to the main looper lets this be called from any thread.
        mainHandler.post(new UiUpdateRunnable(this));
    }

    /**
     * True only for non-null content that is either not locked or already unlocked, and for which
     * `PlaybackPolicy.isAvailableForPlayback` returns false. Null content gives false.
     */
    public final boolean canShowContent(ContentData activeContent) {
        if (activeContent != null) {
            return (!activeContent.isLocked() || activeContent.unlocked) && !PlaybackPolicy.isAvailableForPlayback(activeContent);
        }
        return false;
    }

    public void triggerEndOfMedia() {
        if (standbySubscription != null) {
            // Feeds the trigger whose action is `MediaEventAction`. The guard checks only that a
            // standby timer was started at some point, not that it is still running.
            mediaEvents.events.onNext(Boolean.TRUE);
        }
    }

    /**
     * Builds a "MED" alert code from the sub-code and joins it to the dictionary text with a
     * space. It reports an analytics error event and shows the in-view network message. It
     * dereferences `playerSession` and the network views, so it needs `onCreateView` to have run.
     */
    public final void showNetworkTimeoutError(String logMessage, int subErrorCode) {
        Logger.getInstance().log("NET008DEBUG", EventConstants.LogLevel.DEBUG, "Showing network timeout error due to {}, most recent connection records: {}", logMessage, playerSession.getSession().getConnectionRecords());
        AlertConfig networkErrorAlertConfig = new AlertConfig("MED");
        networkErrorAlertConfig.code = subErrorCode;
        String code = networkErrorAlertConfig.format();
        String s = ClientDictionary.getInstance().getString(R.string.network_timeout_error_message);
        String message = String.format("%s %s", s, code);
        Logger.getInstance().analytics.errorEvents.onNext(new ErrorEvent("Generic network error", message, "Network Error"));
        networkErrorText.setText(message);
        networkErrorLayout.setVisibility(View.VISIBLE);
        Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Showing network error screen : {} message : {}", logMessage, message);
    }

    /**
     * Stops the session at once, then posts the view reset to the main thread so it runs after the
     * current callback finishes.
     */
    public void resetPlaybackUi() {
        stopPlaybackSession();
        mainHandler.post(new ResetPlaybackUiRunnable(this));
    }

    /**
     * The base value comes from the "standby_timeout_sec" config. A non-empty profile property
     * "standby_timer" overrides it once trimmed and parsed: " 3600 " gives 3600, while "abc" logs
     * a warning and keeps the config value. A result of zero or less leaves the timer off.
     */
    public final void startStandbyTimer() {
        int standbyTimeoutSec;
        standbyTimeoutSec = ConfigManager.getInstance().getInt("standby_timeout_sec");
        String timeOutSec = AppManager.appComponent.profileManager().getExtendedProperty("standby_timer");
        if (StringUtils.isNotEmpty(timeOutSec)) {
            try {
                standbyTimeoutSec = Integer.parseInt(timeOutSec.trim());
            } catch (NumberFormatException e) {
                Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "ignoring standby_timer {}", timeOutSec);
            }
        }

        ConfigOverrides.Standby.getStandbyDelay();
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "StandByTimer enabled with {} seconds", standbyTimeoutSec);
        if (standbyTimeoutSec > 0) {
            // The countdown runs on the io scheduler and its result is delivered on the main
            // thread, where the fragment push is allowed.
            standbySubscription = Observable.timer(standbyTimeoutSec, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .toSingle()
                    .subscribe(new rx.SingleSubscriber<Long>() {
                        @Override
                        public void onError(Throwable e1) {
                            unsubscribe();
                        }

                        @Override
                        public void onSuccess(Long obj) {
                            // Cancelling first marks the subscription as unsubscribed, so a later
                            // PLAYING can start a new countdown. The end reason is recorded as a
                            // user end with detail "session_expired" before the standby screen is
                            // pushed.
                            cancelStandbyTimer();
                            MediaStats mediaStats = Logger.getInstance().mediaStats;
                            mediaStats.VideoEndReason = MediaStats.EndReason.USER.toString();
                            mediaStats.VideoEndReasonDetail = "session_expired";
                            StandbyFragment standbyFragment = new StandbyFragment();
                            standbyFragment.playbackFragment = BackgroundPlaybackFragment.this;
                            ((FragmentNavigator) navigator).pushFragment(standbyFragment, true);
                            unsubscribe();
                        }
                    });
            return;
        }
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "StandByTimer disabled");
    }

    /**
     * Stops through the controller's transport controls and then directly on the player. It relies
     * on `playerSession` being set whenever `mediaController` is, as both are assigned in
     * `onCreateView`.
     */
    public final void stopPlaybackSession() {
        if (mediaController != null) {
            mediaController.getTransportControls().stop();
            // The session has no player until its first playback was authorised.
            if (playerSession.getSession().player != null) {
                playerSession.getSession().player.stop();
            }
        }
    }

    /**
     * Only unsubscribes and keeps the reference. `startStandbyTimer` callers test
     * `isUnsubscribed`, and `triggerEndOfMedia` still sees a non-null field.
     */
    public final void cancelStandbyTimer() {
        if (standbySubscription != null) {
            standbySubscription.unsubscribe();
        }
    }

    @Override
    public void onVideoReady() {
        // A new item starts with no play-next button state and no postroll background.
        playNextShown = false;
        postrollImageView.setVisibility(View.GONE);
        PlaybackInfo currentPlaybackSession = MediaSessionHolder.getInstance().getCurrentItem();
        if (currentPlaybackSession == null || currentPlaybackSession.metadata == null) {
            return;
        }

        // When the item's metadata has a postroll, it is loaded asynchronously for
        // `PostrollAction`. Otherwise the shared postroll handler and the item's next pointer are
        // cleared, so nothing is offered after it ends.
        if (new PostrollBackHandler().hasPostroll(currentPlaybackSession.metadata)) {
            new PostrollBackHandler().loadPostroll(currentPlaybackSession.metadata).subscribe(new PostrollAction(currentPlaybackSession), PostrollErrorAction.INSTANCE);
        } else {
            PostrollBackHandler postrollController = TvControllerFragment.sPostrollHandler;
            if (postrollController != null) {
                postrollController.model = null;
                postrollController.ended = false;
            }
            currentPlaybackSession.nextItem = null;
        }
    }

    @Override
    public void onPlaybackError() {
        // Runs when the item ends. If the shared postroll handler holds a model, the postroll path
        // handles the end and no navigation below runs.
        ImageView postrollImageView1 = postrollImageView;
        hidePlayNextButton();
        boolean handled = false;
        PostrollBackHandler postrollController = TvControllerFragment.sPostrollHandler;
        if (postrollController != null) {
            postrollController.log("onEndOfMedia: " + postrollController.model);
            PostrollModel model = postrollController.model;
            if (model != null) {
                if (postrollImageView1 != null) {
                    ImageData image;
                    // With a next item, the next content's wallpaper is used, falling back to its
                    // thumbnail. Without one, only the current content's wallpaper is used. If no
                    // image is found, the view stays as it was.
                    if (model.hasNext()) {
                        ContentData nextContent = model.nextContent;
                        image = ContentUtils.findImage("wallpaper", nextContent != null ? nextContent.getImages() : null);
                        if (image == null) {
                            ContentData fallbackContent = model.nextContent;
                            image = ContentUtils.findImage("thumbnail", fallbackContent != null ? fallbackContent.getImages() : null);
                        }
                    } else {
                        ContentData currentContent = model.currentContent;
                        image = ContentUtils.findImage("wallpaper", currentContent != null ? currentContent.getImages() : null);
                    }
                    if (image != null) {
                        postrollImageView1.setVisibility(View.VISIBLE);
                        FrescoImage.Builder imageBuilder = new FrescoImage.Builder(postrollImageView1);
                        imageBuilder.setImageData(image);
                        imageBuilder.load();
                    }
                }
                postrollController.ended = true;
                FragmentNavigator fragmentNavigator = (FragmentNavigator) postrollController.navigator;
                Fragment currentFragment = fragmentNavigator.mCurrentFragment;
                // The next item is shown right away only when the back stack is empty and the
                // current fragment is hidden, meaning no overlay or dialog screen sits above
                // playback.
                if (fragmentNavigator.mFragmentManager.getBackStackEntryCount() == 0 && currentFragment != null && currentFragment.isHidden()) {
                    postrollController.showNext();
                }
                handled = true;
            }
        }

        // Checked in order: a recording not from a live channel refreshes its status; a blackout
        // that requires exit shows the splash; a recording from a live channel jumps to the
        // program now on air; anything else exits.
        if (!handled) {
            PlaybackInfo currentItem = MediaSessionHolder.getInstance().getCurrentItem();
            TvControllerFragment controllerFragment = (TvControllerFragment) screenController;
            if (currentItem != null && currentItem.getRecording() != null && !currentItem.fromLiveChannel) {
                ContentData content = currentItem.content;
                Recording recording = MediaSessionHolder.getInstance().getCurrentItem().getRecording();
                RecordingUtils.INSTANCE.fetchRecording(recording.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RecordingStatusAction(controllerFragment, content, navigator, recording), new RecordingStatusErrorAction(navigator, controllerFragment));
            } else if (ChannelBlackoutUtils.shouldExitAfterPlayback()) {
                splashImageView.setVisibility(View.VISIBLE);
                SplashImageLoader.getInstance().show(1, splashImageView);
                ContentData content = currentItem != null ? currentItem.content : null;
                // The splash is shown in every case here. The end-of-playback screen is skipped
                // only for an individual recording whose status is still "ongoing".
                if (content == null || content.type != ContentData.Type.INDIVIDUAL_RECORDING
                        || !"ongoing".equals(content.recording.recording_status)) {
                    EndOfPlaybackFragment endOfPlaybackFragment = new EndOfPlaybackFragment();
                    ((FragmentNavigator) navigator).pushFragment(endOfPlaybackFragment, true);
                }
            } else if (currentItem != null && currentItem.getRecording() != null && currentItem.fromLiveChannel) {
                String channelId = MediaSessionHolder.getInstance().getCurrentItem().content.getChannelId();
                // The program on air is fetched off the main thread, like the recording above.
                Observable.fromCallable(() -> AppManager.getModels().channels().refreshCurrentProgram(channelId))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(program -> {
                            // A missing current program, or a failed refresh, falls back to a
                            // plain exit, so the user never stays on a stopped player.
                            if (program != null) {
                                new PostPlaybackNavigator(navigator, controllerFragment).playContent(ContentUtils.fromProgram(program));
                            } else {
                                new PostPlaybackNavigator(navigator, controllerFragment).exit(false);
                            }
                        }, throwable -> {
                            Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "could not refresh current program: {}", throwable);
                            new PostPlaybackNavigator(navigator, controllerFragment).exit(false);
                        });
            } else {
                new PostPlaybackNavigator(navigator, controllerFragment).exit(false);
            }
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadata metadata, PlaybackEvent eventSet) {
        // Neither argument is used here. Metadata changes do not affect this fragment's views.
        ConfigOverrides.RecordingAndVideo.isVideoDiag();
    }

    @Override
    public void onEventReceived(PlaybackEvent eventSet) {
        // Keeps only the latest event set in the stats object, replacing the previous one.
        playbackStats.eventSet = eventSet;
    }

    @Override
    public void onDataReceived(byte[] bytes) {
        PlaybackListenerDispatch.onDataReceived(this, bytes);
    }

    @Override
    public void onSeekCompleted() {
        // Resets the seek timing. If no playback overlay is in front and the content needs a PIN,
        // a PIN prompt gates the new position through `SeekCompletionCallback`.
        playbackStats.seekStartTime = 0L;
        if (navigator != null && MediaSessionHolder.getInstance().getCurrentItem() != null
                && !(((FragmentNavigator) navigator).mCurrentFragment instanceof PlaybackOverlayFragment)) {
            ContentData content = MediaSessionHolder.getInstance().getCurrentItem().content;
            if (ContentUtils.requiresPin(content)) {
                SeekCompletionCallback callback = new SeekCompletionCallback(navigator, content, mediaController, screenController);
                StringUtils.requestPin(ContentUtils.getRating(content), navigator, callback);
            }
        }
    }

    @Override
    public boolean onPlaybackStarting() {
        // Passes a null session when there is no lease. The handler may use the stop callback or
        // the error action to refuse the start.
        PlaybackSession s2 = playerSession != null ? playerSession.getSession() : null;
        return StartPlaybackHandler.handle(this::stopPlaybackSession, new ShowErrorAction(this), s2);
    }

    @Override
    public void onTracksChanged(List<Track> tracks, Track currentSelected) {
        PlaybackListenerDispatch.onTracksChanged(this, tracks, currentSelected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In-home status changes are followed for the fragment's whole life and unsubscribed in
        // `onDestroy`.
        inHomeSubscription = AppManager.appComponent.profileManager().getInHomeStatusChangedPublisher()
                .subscribe(new InHomeStatusAction(this), InHomeStatusErrorAction.INSTANCE);

        // Fails fast with a NullPointerException if no location provider is configured.
        Objects.requireNonNull(AppManager.appComponent.getLocationProvider());
        ConfigOverrides.Location2.applyDynamicLocationCheck();
        mediaEvents.start();
        // Must exist before any view callback hides the spinner, as `hideBufferingSpinner` writes
        // to it.
        playbackStats = new PlaybackStats();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tv_background_playback_fragment, container, false);
        mediaStatsView = (TextView) rootView.findViewById(R.id.textviewmediastats);
        splashImageView = (SimpleDraweeView) rootView.findViewById(R.id.splash_image_view);
        postrollImageView = rootView.findViewById(R.id.postroll_background_image);
        bufferingSpinner = (ProgressBar) rootView.findViewById(R.id.media_buffering_spinner);
        networkErrorLayout = (LinearLayout) rootView.findViewById(R.id.network_error_message);
        networkErrorText = (TextView) rootView.findViewById(R.id.network_timeout_error_textview);
        // Presets the network message with a "NET" code 1. `showNetworkTimeoutError` replaces this
        // text with its own code when it shows the message.
        AlertConfig networkErrorAlertConfig = new AlertConfig("NET");
        networkErrorAlertConfig.code = 1;
        String code = networkErrorAlertConfig.format();
        String networkErrorTimeoutMessage = getResources().getString(R.string.network_timeout_error_message);
        String message = networkErrorTimeoutMessage + code;
        networkErrorText.setText(message);
        FrameLayout playbackVideoView = (FrameLayout) rootView.findViewById(R.id.playback_video_view);

        // A lease left from an earlier view is released before a new one is created, so the
        // fragment holds one lease at a time.
        if (playerSession != null) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "release existing session: {}  and creating a new one", playerSession.getSession().toString());
            playerSession.release();
        }

        playNextButton = (AnimatedButton) rootView.findViewById(R.id.play_next_episode_float_button);
        // The session renders into this view's video frame and reports to this fragment. The
        // controller is read from the holder right after creation and gets the state callback on
        // the main handler.
        playerSession = MediaSessionHolder.getInstance().createSession(getActivity(), playbackVideoView, "BackgroundPlaybackFragment", this);
        mediaController = MediaSessionHolder.getInstance().mediaController;
        mediaController.registerCallback(playbackCallback, mainHandler);
        playerSession.getSession().listeners.add(this);
        ConfigOverrides.RecordingAndVideo.isVideoDiag();
        mediaStatsView.setVisibility(Boolean.TRUE.equals(null) ? View.VISIBLE : View.GONE);
        errorShown = false;
        // Created last because it needs the controller assigned just above.
        positionTracker = new PlayNextHelper(mediaController);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the subscriptions created in `onCreate` and the pending buffering timeout. The
        // retry field is nulled as well.
        if (inHomeSubscription != null) {
            inHomeSubscription.unsubscribe();
        }
        if (retrySubscription != null) {
            retrySubscription.unsubscribe();
        }
        retrySubscription = null;
        if (mediaEvents.subscription != null) {
            mediaEvents.subscription.unsubscribe();
        }
        getContext();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches this listener before releasing the lease, then marks nothing as playing.
        playerSession.getSession().listeners.remove(this);
        playerSession.release();
        SessionManager.getInstance().playing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onPause");

        // No standby countdown runs while paused. The next PLAYING transition starts a new one.
        cancelStandbyTimer();

        // On Fire TV, playback is left as is and no visible-behind request is made, so `onResume`
        // will not auto-play.
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            visibleBehind = false;
            return;
        }
        // Only below API 26. While playing, the activity asks to stay visible behind other
        // activities. If that is refused, or it was not playing, playback is paused.
        if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
            PlaybackStateCompat playbackState = mediaController.getPlaybackState();
            if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                visibleBehind = getActivity().requestVisibleBehind(true);
            } else {
                visibleBehind = getActivity().requestVisibleBehind(false);
            }
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onPause : mVisibleBehind : {}", visibleBehind);
            if (!visibleBehind) {
                mediaController.getTransportControls().pause();
            }
        }
    }

    @Override
    public void onPlaybackPrepared() {
        PlaybackListenerDispatch.onPlaybackPrepared(this);
    }

    @Override
    public void onPlaybackRequested(Channel requestInfo, MediaSessionType mediaSessionType, boolean shouldStopContent) {
        PlaybackListenerDispatch.onPlaybackRequested(this, requestInfo, mediaSessionType, shouldStopContent);
    }

    @Override
    public void onPlaybackStarted() {
        PlaybackListenerDispatch.onPlaybackStarted(this);
    }


    @Override
    public void onBufferUpdate(long bufferedBytes, long totalBytes) {
        PlaybackListenerDispatch.onBufferUpdate(this, bufferedBytes, totalBytes);
    }

    @Override
    public void onPlaybackPositionUpdate(long position) {
        // The tracker decides the button's visibility on each tick. A click listener is attached
        // only while the button is shown and the item has a next item.
        playNextShown = positionTracker.update(position, playNextButton, playNextShown, getCurrentPlaybackInfo());
        if (playNextShown && getCurrentPlaybackInfo().nextItem != null) {
            playNextButton.setOnClickListener(new PlayNextClickListener(this));
        }
    }

    @Override
    public void onPlaybackPaused() {
        PlaybackListenerDispatch.onPlaybackPaused(this);
    }

    @Override
    public void onPlaybackResumed() {
    }

    @Override
    public void onMessage(Object message) {
        PlaybackListenerDispatch.onMessage(this, message);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paused playback is restarted only when a navigator is set and playback was not kept
        // running behind. The log line records the check whether or not playback was restarted.
        if (navigator != null && !visibleBehind) {
            if (mediaController != null && mediaController.getPlaybackState() != null
                    && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                mediaController.getTransportControls().play();
            }
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onResume : startPlayback()");
        }

        AnalyticsTracker.trackScreen("Media Player");

        // Any play-next button left from before the pause is hidden again.
        hidePlayNextButton();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onStop");
        // Leaving the foreground stops the session outright, not just pauses it.
        stopPlaybackSession();
    }

    @Override
    public void onPlaybackCompleted() {
        PlaybackListenerDispatch.onPlaybackCompleted(this);
    }

    @Override
    public void onPlaybackFinished() {
        PlaybackListenerDispatch.onPlaybackFinished(this);
    }

    @Override
    public void onStopped() {
        // Zeroing both start times keeps a later stop from closing a stale buffering or seek
        // measurement.
        playbackStats.bufferingStartTime = 0L;
        playbackStats.seekStartTime = 0L;
    }

    @Override
    public void onPlaybackReset() {
        PlaybackListenerDispatch.onPlaybackReset(this);
    }

    public final PlaybackInfo getCurrentPlaybackInfo() {
        // Returns null when no lease exists, so callers must handle a missing item.
        if (playerSession != null) {
            return playerSession.getSession().getCurrentItem();
        }
        return null;
    }

    public void hideNetworkError() {
        // Reading visibility touches the view directly, so this needs a view. The actual hiding is
        // posted to the main thread.
        if (networkErrorLayout.getVisibility() == View.VISIBLE) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Hiding network error screen");
            mainHandler.post(new HideNetworkErrorRunnable(this));
        }
    }
}
