/*
 * Runs one playback session: it turns a playback URI into a PlaybackRequest, loads or builds a
 * SessionModel, derives a start position and player parameters for the media type, resolves a
 * manifest URL and authorizes playback off the main thread before handing the result to
 * PlaybackAuthorizedAction. authorizeAndStartPlaybackForUri is the main entry: it sets request and
 * options first, then calls startPlayback (fetch, then SessionModelFetchedAction) or, on the
 * mobile live path, requestPlayback directly. requestPlayback reads request and sessionModel, so
 * both must be set before it runs. Listeners sit in a concurrent queue and are reached through one
 * dynamic proxy. Blackout handling is delegated to a MobiBlackoutController that reads position
 * and binds overlays through the two inner adapter classes.
 */
package app.player.timeshift;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.TimingLogger;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.core.media.session.authorization.SessionPlaybackAuthorizer;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.vending.VendingManager;

import app.ContentDataFactory;
import app.MediaUtils;
import tv.client.app.core.connect.Models;
import app.channel.model.Channel;
import app.channel.model.EpgSelection;
import app.deeplink.DeepLinks;
import app.content.util.logging.Logger;
import app.playback.policy.PlaybackClock;
import app.player.blackout.BlackoutApiImpl;
import app.player.blackout.BlackoutRangeChecker;
import app.player.blackout.MobiBlackoutController;
import app.player.error.PlaybackError;
import app.player.media.MediaParams;
import app.player.media.PackageSkuMapper;
import app.player.media.PlaybackEnvironments;
import app.player.model.RecordingModelMapper;
import app.player.model.SessionModel;
import app.player.model.SessionModelLoader;
import app.player.playback.MediaPlayerController;
import app.player.playback.PauseOnBlackout;
import app.player.playback.params.MediaPlayerParamsBuilder;
import app.player.playback.params.MobiLiveMediaPlayerParams;
import app.player.playback.params.MobiMediaPlayerParams;
import app.player.playback.params.MobiRecordingMediaPlayerParams;
import app.player.playback.params.MobiVodMediaPlayerParams;
import app.recording.RecordingDurations;
import common.util.ValueUtils;
import playerkit.FramePlayerView;
import playerkit.PlayerInstance;
import playerkit.PlayerView;
import playerkit.config.PlaybackEnvironment;
import playerkit.error.PlayerError;
import playerkit.tracks.Track;
import com.symerex.client.util.ServerClock;


import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import rx.Completable;
import rx.Emitter;
import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public final class PlaybackSession {
    /**
     * Log tag for every message in this class, including the static PlaybackRequest.fromUri.
     */
    private static final String TAG = "MediaSession";

    /**
     * The SessionListener registered for the current request, if any; each new URI request removes
     * it before parsing, and the listener can also remove itself.
     */
    public SessionListener pendingListener;
    /**
     * Last request parsed by authorizeAndStartPlaybackForUri; requestPlayback dereferences its uri
     * and startingPlaybackPosition, so it must be non-null by then.
     */
    public PlaybackRequest request;
    /**
     * Model of what plays; null until a fetch completes or the mobile live path builds one.
     * requestPlayback reads it without a null check.
     */
    public SessionModel sessionModel;
    public Subscription authorizeSubscription;
    /**
     * Current player controller, possibly null; the restart branch of requestPlayback and
     * BlackoutOverlayBinder.bind use it without a null check.
     */
    public MediaPlayerController player;
    /**
     * Pending model fetch; startPlayback cancels it first, so only the newest fetch delivers a
     * model.
     */
    public Subscription fetchSubscription;
    public Subscription playbackSubscription;
    /**
     * ConcurrentLinkedQueue iterators never throw ConcurrentModificationException, so listeners
     * can be added or removed while events are being dispatched.
     */
    public final Queue<PlaybackListener> listeners;
    /**
     * The single listener given to the events router and controls; each call on it fans out to the
     * queue above through ListenerInvocationHandler.
     */
    public final PlaybackListener listenerProxy;
    public PlaybackConfiguration options;
    public long lastSeekPosition;
    /**
     * When true, authorizeAndStartPlaybackForUri returns false and isStillCurrent drops any
     * fetched result.
     */
    public boolean released;
    /**
     * Shared error sink for the stop, fetch and authorization subscriptions.
     */
    public final Action1<Throwable> errorHandler;
    /**
     * Starts as PLAY; switchToLive overwrites it with the old player's state (CLOSED when it has
     * no instance) before re-requesting.
     */
    public PlayerState playerState;
    public PlayerView playerView;
    public final MediaSessionType sessionType;
    public final Context appContext;
    /**
     * Held weakly so the session does not keep the activity alive; entry points return early once
     * it has been cleared.
     */
    public final WeakReference<Activity> activityRef;
    public final MediaSessionCompat mediaSession;
    public final PlaybackEventsRouter eventsRouter;
    public final MediaControllerCompat mediaController;
    public final PlaybackControls controls;
    public final PlaybackModel playbackModel;
    /**
     * Built in the constructor; isInBlackout requires its position source to be a
     * PlaybackPositionSource.
     */
    public MobiBlackoutController blackoutController;
    public final TimeshiftWindow timeshift;
    public final PlaybackHost host;
    /**
     * Cache for getCurrentItem, tied to the SessionModel object it was built from.
     */
    public app.playback.model.PlaybackInfo currentItem;
    /** The blackout overlay shown over the player, or null. */
    public BlackoutOverlayView blackoutOverlay;
    public String failureReason;
    /**
     * Copy-on-write, so the live list handed out by getConnectionRecords can be iterated while new
     * URLs are appended.
     */
    public final List<String> connectionRecords = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Construction order matters: the listener queue and proxy come before the events router and
     * controls that receive the proxy, and the media session comes before the controller that
     * wraps it. The controls become the first registered listener.
     */
    public PlaybackSession(Activity activity, FrameLayout frameLayout, String name, MediaSessionType sessionType, PlaybackHost host) {
        Context applicationContext = activity.getApplicationContext();
        FramePlayerView framePlayerView = new FramePlayerView(frameLayout);
        listeners = new ConcurrentLinkedQueue<>();
        // every call on the proxy is dispatched to the registered listeners
        Class[] listenerTypes = {PlaybackListener.class};
        listenerProxy = (PlaybackListener) Proxy.newProxyInstance(PlaybackSession.class.getClassLoader(), listenerTypes,
                new ListenerInvocationHandler(this));
        options = new PlaybackConfiguration();
        lastSeekPosition = -1L;
        released = false;
        errorHandler = new PlaybackErrorHandler(this);
        playerState = PlayerState.PLAY;
        playerView = framePlayerView;
        this.sessionType = sessionType;
        // Calling getApplicationContext on the application context again still yields the
        // application context, so nothing here holds the activity strongly.
        appContext = applicationContext.getApplicationContext();
        activityRef = new WeakReference<>(activity);

        mediaSession = new MediaSessionCompat(appContext, name);
        // No media-button receiver is registered for this session.
        mediaSession.setMediaButtonReceiver(null);
        // Transport callbacks run on the main looper, whichever thread sends them.
        mediaSession.setCallback(new MediaSessionCallbackImpl(this, host), new Handler(Looper.getMainLooper()));

        eventsRouter = new PlaybackEventsRouter(appContext, this, listenerProxy);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The controller wraps this same session, so transport controls sent through it arrive at
        // the callback registered above.
        mediaController = new MediaControllerCompat(appContext, mediaSession);

        controls = new PlaybackControls(appContext, this, mediaController, listenerProxy);
        playbackModel = new PlaybackModel(this);

        listeners.add(controls);
        // The final flag is true only for the MAIN session type; the adapters give the controller
        // this session's position and overlay binding.
        MobiBlackoutController controller = new MobiBlackoutController(new PlaybackPositionSource(), new BlackoutOverlayBinder(),
                new BlackoutApiImpl(), appContext, sessionType == MediaSessionType.MAIN);
        blackoutController = controller;
        timeshift = new TimeshiftWindow(this);
        // The blackout controller's callback is registered on this session's controller, so it
        // hears this session's playback changes.
        mediaController.registerCallback(controller.mediaCallback, null);
        this.host = host;
    }

    /**
     * Builds a silent restart configuration: only origin and analyticsSource are copied from the
     * session, every UI flag and bookmark resume is off, and isRestart and silentAuthorization are
     * set.
     */
    public static PlaybackConfiguration createRestartConfiguration(PlaybackSession session) {
        String origin = session.options.origin;
        PlaybackConfiguration configuration = new PlaybackConfiguration();
        configuration.fullScreen = false;
        configuration.showControls = false;
        configuration.showOverlay = false;
        configuration.resumeFromBookmark = false;
        configuration.showProgramInfo = false;
        configuration.origin = origin;
        configuration.analyticsSource = session.options.analyticsSource;
        configuration.isRestart = true;
        configuration.silentAuthorization = true;
        return configuration;
    }

    /**
     * Starts or restarts playback of sessionModel, choosing by the ordinal of playbackModel.state:
     * ordinals 0 and 1 begin authorization, 2 and 4 stop the current player and restart through
     * RestartPlaybackAction, and any other ordinal is ignored. A null onPlaybackStarted becomes a
     * no-op action, so later steps can call it unconditionally.
     */
    public void requestPlayback(TimingLogger timings, boolean noTimeshift, Action0 onPlaybackStarted) {
        EventConstants.LogLevel verbose = EventConstants.LogLevel.VERBOSE;
        // Returns quietly when the activity is gone; no state changes and no callback runs.
        if ((Context) activityRef.get() == null) {
            return;
        }

        // A request that carries an alternate_media_id keeps the blackout controller running and
        // its overlay in place.
        if (ValueUtils.isBlank(request.uri.getQueryParameter("alternate_media_id"))) {
            blackoutController.stop();
            // The blackout overlay of what played goes with it: the new content's own policy shows its own.
            if (player != null) {
                // Hiding is posted to the player's handler rather than done on the calling thread.
                player.handler.post(new app.player.playback.OverlayHideTask(player));
            }
        }

        Action0 playbackStarted;
        if (onPlaybackStarted != null) {
            playbackStarted = onPlaybackStarted;
        } else {
            playbackStarted = Actions.empty();
        }

        SessionModel currentModel = this.sessionModel;
        MediaConstants.MEDIA_TYPE currentType = currentModel.mediaType;
        MediaConstants.MEDIA_TYPE live = MediaConstants.MEDIA_TYPE.LIVE;
        // Only live sessions are logged here, and the log reads currentPlayingItem.channel, which
        // must therefore be set for live models.
        if (currentType == live) {
            Channel channel = currentModel.currentPlayingItem.channel;
            Logger.getInstance().log(TAG,
                    verbose,
                    "in state {}, request to play ref id {} media id {} (Channel {} - {}), current player {}",
                    playbackModel,
                    channel.refId,
                    channel.mediaId,
                    channel.number,
                    channel.name,
                    player);
        }

        int stateOrdinal = playbackModel.state.ordinal();
        if (stateOrdinal != 0 && stateOrdinal != 1) {
            if (stateOrdinal == 2 || stateOrdinal == 4) {
                // The state moves to RESTARTING_PLAYBACK before stopping, and the events router is
                // detached so the old player's stop events do not reach listeners. The restart
                // runs only after the stop Completable completes; a stop failure goes to
                // errorHandler instead.
                playbackModel.setState(State.RESTARTING_PLAYBACK);
                if (timings != null) {
                    timings.addSplit("request stop existing playback");
                }
                player.removeListener(eventsRouter);
                stopPlayer(player).doOnCompleted(new StopCompletedLogAction(timings))
                        .subscribe(new RestartPlaybackAction(this, timings, noTimeshift, playbackStarted), errorHandler);
            }
        } else {
            SessionModel mediaData = this.sessionModel;
            State previousState = playbackModel.state;
            // The prior state is kept so a URL-manager failure below can roll back to it.
            playbackModel.setState(State.AUTHORIZING_PLAYBACK);
            int requestedPosition = request.startingPlaybackPosition;
            // Turns the request's relative position into the player's start position by media type
            // ordinal. Ordinal 2 (recordings and catchup) clamps to [0, duration - 1] and adds the
            // range start: start 1000, duration 600, requested 700 gives min(700, 599) + 1000 =
            // 1599, and -5 gives 1000. Ordinal 1 clamps to [0, duration - 1]: 5000 with duration
            // 3600 gives 3599. Ordinal 0 adds the catchup program start only when the position is
            // non-negative and a catchup item exists, otherwise it is 0.
            int mediaTypeOrdinal = mediaData.mediaType.ordinal();
            int playbackPosition;
            if (mediaTypeOrdinal != 0) {
                if (mediaTypeOrdinal != 1) {
                    if (mediaTypeOrdinal != 2) {
                        throw new IllegalArgumentException("Unknown player type");
                    }
                    Recording recording = mediaData.recordingItem.recording;
                    long offset;
                    long rangeStart;
                    if (recording != null) {
                        int position = Math.max(0, requestedPosition);
                        rangeStart = recording.recording_start_time;
                        offset = Math.min(position, RecordingDurations.getDuration(recording).longValue() - 1L);
                    } else {
                        ContentData catchupItem = mediaData.catchupItem;
                        if (catchupItem == null) {
                            // A recording-type model needs either a recording or a catchup
                            // program; with neither, the request fails synchronously.
                            throw new IllegalArgumentException("Recording session without recording or program: " + mediaData);
                        }
                        ProgramData program = catchupItem.program;
                        int position = Math.max(0, requestedPosition);
                        rangeStart = program.start_time;
                        offset = Math.min(position, program.duration - 1L);
                    }
                    playbackPosition = (int) (offset + rangeStart);
                    Logger.getInstance().log(TAG, verbose, "translated recording start position to {}", playbackPosition);
                } else {
                    // The outer max keeps this at 0 even when the duration is 0 and the upper
                    // bound becomes -1.
                    playbackPosition = (int) Math.max(0L,
                            Math.min(requestedPosition, mediaData.currentPlayingItem.duration.longValue() - 1L));
                }
            } else if (requestedPosition >= 0) {
                ContentData catchupItem = mediaData.catchupItem;
                if (catchupItem != null) {
                    ProgramData program = catchupItem.program;
                    long programStart = program.start_time;
                    playbackPosition = (int) (Math.min(requestedPosition, program.duration - 1L) + programStart);
                    Logger.getInstance().log(TAG, verbose, "translated live start position to {}", playbackPosition);
                } else {
                    playbackPosition = 0;
                }
            } else {
                playbackPosition = 0;
            }

            AuthController authController = AppManager.appComponent.authController();
            Context context = appContext;
            PlaybackConfiguration configuration = this.options;
            long startPosition = playbackPosition;
            String alternateMediaId = getAlternateMediaId();
            boolean catchup = mediaData.isCatchup;
            // Builds player parameters for the same ordinal; each builder gets the zone id and an
            // entitled or chosen SKU, and the start position derived above.
            int playerTypeOrdinal = mediaData.mediaType.ordinal();
            MobiMediaPlayerParams params;
            if (playerTypeOrdinal != 0) {
                if (playerTypeOrdinal != 1) {
                    if (playerTypeOrdinal != 2) {
                        throw new NoWhenBranchMatchedException();
                    }
                    ContentData currentItem = mediaData.currentPlayingItem;
                    Recording recording = currentItem.recording;
                    Models models = AppManager.models;
                    Channel channel = models.channels().getChannel(recording.channel_id);
                    String zoneId = AppManager.appComponent.settings().getZoneId();
                    String skuId;
                    // Catchup takes the SKU from the current program; otherwise the first entry of
                    // recording.sku_id is used, and an empty list makes get(0) throw.
                    if (catchup) {
                        ProgramData program = mediaData.getCurrentProgram();
                        skuId = RecordingUtils.INSTANCE.getSkuId(program);
                    } else {
                        skuId = recording.sku_id.get(0);
                    }
                    ContentData playingItem = mediaData.currentPlayingItem;
                    Recording playingRecording = playingItem.recording;
                    PlaybackEnvironment environment = PlaybackEnvironments.current();
                    MediaPlayerParamsBuilder builder = new MobiRecordingMediaPlayerParams.Builder(context, channel,
                            playingRecording, configuration, environment);
                    builder.startPosition = startPosition;
                    // startPosition is set through the base builder type, then selfType.cast
                    // recovers the concrete builder so its own setters can follow.
                    MobiRecordingMediaPlayerParams.Builder recordingBuilder =
                            (MobiRecordingMediaPlayerParams.Builder) builder.selfType.cast(builder);
                    recordingBuilder.catchup = catchup;
                    MobiRecordingMediaPlayerParams.Builder configuredBuilder = recordingBuilder.setSku(skuId).setZoneId(zoneId);
                    params = new MobiRecordingMediaPlayerParams(configuredBuilder);
                } else {
                    ContentData currentItem = mediaData.currentPlayingItem;
                    VideoOnDemandData vod = currentItem.vod;
                    String zoneId = AppManager.appComponent.settings().getZoneId();
                    PlaybackEnvironment environment = PlaybackEnvironments.current();
                    // The VOD SKU is whichever of vod.sku_ids VendingManager reports as entitled,
                    // and the builder also carries the VOD duration.
                    MediaPlayerParamsBuilder builder = (MobiVodMediaPlayerParams.Builder) new MobiVodMediaPlayerParams.Builder(context,
                            vod, environment, configuration)
                            .setSku(VendingManager.getInstance().getEntitledSku(vod.sku_ids)).setZoneId(zoneId);
                    builder.startPosition = startPosition;
                    MediaPlayerParamsBuilder vodBuilder = (MobiVodMediaPlayerParams.Builder) builder.selfType.cast(builder);
                    Long duration = vod.duration;
                    vodBuilder.duration = duration;
                    MobiVodMediaPlayerParams.Builder configuredBuilder =
                            (MobiVodMediaPlayerParams.Builder) vodBuilder.selfType.cast(vodBuilder);
                    params = new MobiVodMediaPlayerParams(configuredBuilder);
                }
            } else {
                String zoneId = AppManager.appComponent.settings().getZoneId();
                ContentData currentItem;
                Channel currentChannel;
                ChannelData channelData;
                // Channel data comes from the current item only for a live model with a channel;
                // otherwise a Channel is built from null data.
                if (mediaData.mediaType == live && (currentItem = mediaData.currentPlayingItem) != null
                        && (currentChannel = currentItem.channel) != null) {
                    channelData = currentChannel.data;
                } else {
                    channelData = null;
                }
                Channel channel = new Channel(channelData);
                Context liveContext = context.getApplicationContext();
                ProgramData program = mediaData.getCurrentProgram();
                PlaybackEnvironment environment = PlaybackEnvironments.current();
                MediaPlayerParamsBuilder<MobiLiveMediaPlayerParams.Builder> builder = new MobiLiveMediaPlayerParams.Builder(
                        liveContext, channel, program, alternateMediaId, environment, configuration, noTimeshift);
                VendingManager vendingManager = VendingManager.getInstance();
                // Offers are mapped to SKU ids and collected into one list. toList always emits
                // exactly one list, empty when there are no offers, so the blocking read returns
                // at once and the null default is never used.
                Observable skuIds = Observable.from(channel.offers).map(PackageSkuMapper.INSTANCE).toList();
                MediaPlayerParamsBuilder configuredBuilder = (MobiLiveMediaPlayerParams.Builder) builder
                        .setSku(vendingManager.getEntitledSku((List) skuIds.toBlocking().firstOrDefault(null)))
                        .setZoneId(zoneId);
                configuredBuilder.startPosition = startPosition;
                MobiLiveMediaPlayerParams.Builder liveBuilder =
                        (MobiLiveMediaPlayerParams.Builder) configuredBuilder.selfType.cast(configuredBuilder);
                params = new MobiLiveMediaPlayerParams(liveBuilder);
            }

            // Captured for the lambda below so each authorization result is paired with the
            // parameters it was made for.
            MediaParams mediaParams = params;
            Context urlContext = appContext;
            PlayerType playerType = params.playerType;
            MediaSessionType type = this.sessionType;
            String manifestUrl;
            // A URL manager failure is turned into an IllegalStateException. It is thrown
            // synchronously to the caller, not passed to errorHandler, and the state is set back
            // to what it was before authorization began.
            try {
                manifestUrl = AppManager.appComponent.urlManager()
                        .getUrl(urlContext, params, type, null, playerType);
            } catch (MediaException e) {
                playbackModel.setState(previousState);
                throw new IllegalStateException("Wrong params to URL Manager: " + e.toString());
            }

            Context authContext = appContext;
            Activity activity = activityRef.get();
            MediaControllerCompat controller = mediaController;
            // Authorization runs on the io scheduler and its result comes back on the main thread,
            // paired with the parameters. The subscription is stored so it can be cancelled later.
            authorizeSubscription = new SessionPlaybackAuthorizer(authContext, activity, authController).authorizePlaybackSingle(mediaData,
                            params, manifestUrl, controller)
                    .map(result -> new Pair<>(mediaParams, result))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PlaybackAuthorizedAction(this, mediaData, timings, playbackStarted), errorHandler);
        }
    }

    /**
     * Main-thread entry point for a playback URI. It returns false when the session is released,
     * the activity is gone, a matching request is still between STOPPED and PLAYING, or the mobile
     * live path finds no channel. Otherwise it replaces request and options and starts playback,
     * returning true.
     */
    public boolean authorizeAndStartPlaybackForUri(Uri uri, PlaybackConfiguration configuration) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("must call authorizeAndStartPlaybackForUri from main thread");
        }
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "authorizeAndStartPlaybackForUri: {}", uri);
        Context context = activityRef.get();
        if (!released && context != null) {
            // A repeat of the current request is refused only while it is in a transitional state;
            // repeating it while PLAYING or STOPPED goes ahead and replays it.
            if (isRequestInProgress(uri)) {
                State state = playbackModel.state;
                if (state != State.STOPPED && state != State.PLAYING) {
                    return false;
                }
            }
            // The old request's SessionListener is dropped first so it does not react to the new
            // content.
            SessionListener listener = this.pendingListener;
            ProgramData noProgram = null;
            if (listener != null) {
                this.listeners.remove(listener);
                this.pendingListener = null;
            }
            PlaybackRequest newRequest = PlaybackRequest.fromUri(uri);
            request = newRequest;
            // A null configuration becomes a default one; it is stored in options before anything
            // below reads it.
            if (configuration == null) {
                configuration = new PlaybackConfiguration();
            }
            this.options = configuration;
            TimingLogger timings = configuration.timingLogger;
            // On mobile, a live request with startingPlaybackPosition -1 skips the network fetch
            // and builds a model from the cached channel. fromUri uses 0 as the parse fallback for
            // seekPosition, so this path needs seekPosition=-1 in the URI itself.
            if (AppManager.isMobile()) {
                MediaConstants.MEDIA_TYPE requestType = newRequest.mediaType;
                MediaConstants.MEDIA_TYPE live = MediaConstants.MEDIA_TYPE.LIVE;
                if (requestType == live && newRequest.startingPlaybackPosition == -1) {
                    if (timings != null) {
                        timings.addSplit("parsed uri");
                    }
                    if ((Context) activityRef.get() != null) {
                        Channel channel = AppManager.models.channels().getChannel(newRequest.refId);
                        if (channel != null) {
                            // The current program is looked up only for channels that have a
                            // schedule; otherwise the item has no program.
                            ProgramData program = ValueUtils.isNotEmpty(new Boolean[]{channel.hasSchedule()})
                                    ? AppManager.models.channels().getCurrentProgram(channel.refId) : noProgram;
                            SessionModel model = new SessionModel();
                            model.mediaType = live;
                            ContentData item = ContentDataFactory.fromChannel(channel);
                            item.program = program;
                            model.currentPlayingItem = item;
                            Bundle bundle = new Bundle();
                            // Empty metadata replaces whatever the media session advertised for
                            // the previous item.
                            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder().build();
                            mediaSession.setMetadata(metadata);
                            // Set before requestPlayback, which reads sessionModel and builds its
                            // parameters from it.
                            sessionModel = model;
                            requestPlayback(timings, false, new LivePlaybackStartedAction(this, newRequest));
                            return true;
                        }
                    }
                    // By this point request and options have already been replaced even though
                    // false is returned.
                    return false;
                }
            }
            // A SessionListener follows program changes, or a catchup request, until it removes
            // itself.
            if (this.options.followProgramChanges || request.isCatchup) {
                SessionListener newListener = this.pendingListener = new SessionListener();
                this.listeners.add(newListener);
            }
            // Every other request goes through a full model fetch with authorization.
            startPlayback(context, newRequest, true, new FetchCompletedAction(this, timings));
            return true;
        }
        return false;
    }

    /**
     * Same object (including both null) is equal. A catchup current model matches only a catchup
     * model with the same catchupItem refId; otherwise media type and currentPlayingItem refId
     * must match. Exactly one null gives false.
     */
    public final boolean isSameData(SessionModel data) {
        SessionModel current = this.sessionModel;
        if (current == data) {
            return true;
        }

        if (current != null && data != null) {
            if (current.isCatchup) {
                ContentData catchupItem = data.catchupItem;
                return data.isCatchup && current.catchupItem.refId.equals(catchupItem.refId);
            }
            return current.mediaType == data.mediaType && current.currentPlayingItem.refId.equals(data.currentPlayingItem.refId);
        }
        return false;
    }

    /**
     * Fetches a SessionModel for the request and delivers it on the main thread to
     * SessionModelFetchedAction, together with the model that was current before, so that action
     * can compare them. A new call cancels any fetch still in flight.
     */
    public void startPlayback(Context context, PlaybackRequest request, boolean authorize, Action0 playbackStarted) {
        SessionModel previousModel = this.sessionModel;
        Subscription subscription = fetchSubscription;
        if (subscription != null) {
            subscription.unsubscribe();
            fetchSubscription = null;
        }
        MediaConstants.MEDIA_TYPE mediaType = request.mediaType;
        String refId = request.refId;
        Single modelSingle;
        if (request.isCatchup) {
            ModelFetchContext fetchContext = new ModelFetchContext();
            // Catchup always loads as a RECORDING through RecordingUtils, whatever mediaType the
            // request carries, then maps the recording into a model.
            SessionModelLoader loader = new SessionModelLoader.Builder(MediaConstants.MEDIA_TYPE.RECORDING, refId, true).build();
            modelSingle = RecordingUtils.INSTANCE.fetchRecording(loader.params.refId).map(new RecordingModelMapper(loader)).toObservable()
                    .doOnNext(new RecordingFetchSuccess(fetchContext, context)).doOnError(RecordingFetchError.INSTANCE).toSingle();
        } else {
            MediaConstants.MEDIA_TYPE live = MediaConstants.MEDIA_TYPE.LIVE;
            if (live == mediaType && !authorize) {
                ModelFetchContext fetchContext = new ModelFetchContext();
                SessionModelLoader.Builder builder = new SessionModelLoader.Builder(live, refId);
                // Live requests that are not to be authorized load without program data.
                builder.loadPrograms = false;
                modelSingle = builder.build().load().doOnNext(new LiveFetchSuccess(fetchContext, context)).doOnError(LiveFetchError.INSTANCE).toSingle();
            } else {
                ModelFetchContext fetchContext = new ModelFetchContext();
                modelSingle = new SessionModelLoader.Builder(mediaType, refId).build().load()
                        .doOnNext(new ModelFetchSuccess(fetchContext, context)).doOnError(ModelFetchError.INSTANCE).toSingle();
            }
        }
        // Each path's model is passed through SessionModelMapper with this request before
        // delivery.
        SessionModelMapper mapper = new SessionModelMapper(request);
        Single mapped = modelSingle.map(mapper);
        fetchSubscription = mapped.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SessionModelFetchedAction(this, previousModel, request, playbackStarted), errorHandler);
    }

    /**
     * Empty string rather than null when no request exists yet; fromUri also turns a missing
     * parameter into an empty string.
     */
    public String getAlternateMediaId() {
        PlaybackRequest current = request;
        return current != null ? current.alternateId : "";
    }

    /**
     * Prefixes each player debug line with a newline, so ["a", "b"] becomes "\na\nb". Without a
     * player, a player instance or any lines, it returns "{}".
     */
    public String getDebugInfo() {
        String[] lines = {};

        if (player != null) {
            if (player.playerInstance != null) {
                lines = player.playerInstance.getDebugLines();
            }

            if (ValueUtils.isNotEmpty(lines)) {
                StringBuilder builder = new StringBuilder();

                for (String line : lines) {
                    builder.append('\n');
                    builder.append(line);
                }

                return builder.toString();
            }
        }

        return "{}";
    }

    /** The item being played (the session model's), or null before a model is loaded. */
    public ContentData getContentData() {
        return sessionModel != null ? sessionModel.currentPlayingItem : null;
    }

    /** The item of the program being played, or null before a model is loaded. */
    public ContentData getCurrentPlayingProgram() {
        return sessionModel != null ? sessionModel.getCurrentPlayingProgram() : null;
    }

    /** What the session plays now, with its metadata and next item; null before a model is loaded. */
    public app.playback.model.PlaybackInfo getCurrentItem() {
        // PlaybackInfo is rebuilt only when the model object changes by identity; changes made
        // inside the same model keep the cached instance.
        SessionModel model = sessionModel;
        if (model == null) {
            currentItem = null;
        } else if (currentItem == null || currentItem.model != model) {
            currentItem = new app.playback.model.PlaybackInfo(model);
        }
        return currentItem;
    }

    /** Why the last playback failed (the last player error's message), or null. */
    public String getFailureReason() {
        return failureReason;
    }

    /** What the session has connected to: the manifest URLs opened, oldest first. */
    public List<String> getConnectionRecords() {
        return connectionRecords;
    }

    public MediaSessionCompat.Token getMediaSessionToken() {
        return mediaSession.getSessionToken();
    }

    /**
     * False whenever the state is STOPPED. Otherwise true when the URI matches the current request
     * field for field, or, for live, when the channel's current program id equals
     * sessionModel.programId, so a different URI for the same live program also counts as in
     * progress.
     */
    public boolean isRequestInProgress(Uri uri) {
        PlaybackRequest parsed = PlaybackRequest.fromUri(uri);
        if (playbackModel.state != State.STOPPED) {
            if (parsed.matches(request)) {
                Logger.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE,
                        "playback request for ref id {}, already in progress", parsed.refId);
                return true;
            }
            if (parsed.mediaType == MediaConstants.MEDIA_TYPE.LIVE && sessionModel != null) {
                String channelId = uri.getQueryParameter("id");
                ProgramData program = AppManager.models.channels().getCurrentProgram(channelId);
                if (program != null && sessionModel.programId.equals(program.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The result is forcedBlackout || (isBlackoutEnabled() && inBlackout), where inBlackout comes
     * from the range checker's last result. Off the main thread, a missing result is waited for up
     * to 3000 ms; the main thread never waits. With no checker, no result or an interrupted wait,
     * inBlackout is false.
     */
    public boolean isInBlackout() {
        MobiBlackoutController controller = blackoutController;
        long position = ((PlaybackPositionSource) controller.positionSource).getPlaybackPosition();
        BlackoutRangeChecker rangeChecker = controller.rangeChecker;
        boolean inBlackout;
        if (rangeChecker != null) {
            EventConstants.LogLevel debug = EventConstants.LogLevel.DEBUG;
            EventConstants.LogLevel warn = EventConstants.LogLevel.WARN;
            boolean onMainThread = Objects.equals(Looper.myLooper(), Looper.getMainLooper());
            // off the main thread, wait a bit for a pending range check
            if (rangeChecker.lastResult == null && !onMainThread) {
                try {
                    rangeChecker.rangeCheckLatch.await(3000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Logger.getInstance().log("BlackoutRangeChecker", warn, "Range check interrupted, return false for blackout");
                    inBlackout = false;
                    return controller.forcedBlackout || controller.isBlackoutEnabled() && inBlackout;
                }
            }
            // A result whose program covers the position is used as is: program 1000 to 2000 with
            // position 1500 returns its flag. At position 2500 a fresh check is scheduled, but
            // this call still returns the old flag.
            Pair result = rangeChecker.lastResult;
            if (result != null) {
                ProgramData program = ((EpgSelection) result.getFirst()).program;
                if (MediaUtils.isWithin(position, program.start_time, program.end_time)) {
                    Logger.getInstance().log("BlackoutRangeChecker", debug,
                            "timestamp in segment return " + ((Boolean) result.getSecond()).booleanValue() + "...");
                    inBlackout = (Boolean) result.getSecond();
                    return controller.forcedBlackout || controller.isBlackoutEnabled() && inBlackout;
                }
                Logger.getInstance().log("BlackoutRangeChecker", debug, "Scheduling a new range check because program has changed...");
                rangeChecker.scheduleRangeCheck();
                inBlackout = (Boolean) result.getSecond();
                return controller.forcedBlackout || controller.isBlackoutEnabled() && inBlackout;
            }
            Logger.getInstance().log("BlackoutRangeChecker", warn, "Range check not available, return false for now");
        }
        inBlackout = false;
        return controller.forcedBlackout || controller.isBlackoutEnabled() && inBlackout;
    }

    /**
     * Wraps StopPlayerEmitter in a Completable; the stop happens only on subscription, as in
     * requestPlayback's restart branch.
     */
    public Completable stopPlayer(MediaPlayerController oldPlayer) {
        return Observable.create(new StopPlayerEmitter(this, oldPlayer), Emitter.BackpressureMode.NONE).toCompletable();
    }

    /**
     * Re-requests the program's channel as live, passing timestamp minus program start as the
     * position argument: start 1000 and timestamp 1300 give 300. The old player's state is
     * recorded first, and the current options are reused.
     */
    public void switchToLive(ProgramData program, long timestamp) {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE,
                "Switch to live: seek to absolute timestamp {} (current time is {})", timestamp, ServerClock.getInstance().getCurrentTime());
        Uri uri = DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.LIVE, program.channel_id, timestamp - program.start_time);
        MediaPlayerController currentPlayer = this.player;
        if (currentPlayer != null) {
            PlayerInstance instance = currentPlayer.playerInstance;
            playerState = instance != null ? instance.getState() : PlayerState.CLOSED;
        }
        authorizeAndStartPlaybackForUri(uri, options);
    }

    /**
     * Decides whether a fetched model may still be applied, checking in order that the session is
     * not released, that the request it was fetched for still matches the current one, and that it
     * describes the same content as any model already set. previous must be non-null.
     */
    public final boolean isStillCurrent(SessionModel data, PlaybackRequest previous) {
        EventConstants.LogLevel verbose = EventConstants.LogLevel.VERBOSE;
        if (released) {
            Logger.getInstance().log(TAG,
                    verbose,
                    "current session {} is already released. cancel playback flow.",
                    this);
            return false;
        }

        if (!previous.matches(request)) {
            Logger.getInstance()
                    .log(TAG,
                            verbose,
                            "Current parameters have changed and do not match previous params with ref id {}. Not storing fetched session model.",
                            previous.refId);
            return false;
        }

        if (!isSameData(data) && sessionModel != null) {
            Logger.getInstance().log(TAG, verbose, "Drop current program for new request: old Ref Id: {}, current Ref Id:{} ",
                    data != null ? data.currentPlayingItem.refId : "null", sessionModel.currentPlayingItem.refId
            );
            return false;
        }
        return true;
    }

    /**
     * Every method has a default body, so listeners override only the events they need.
     * onPlaybackStarting is the only one that returns a value, false by default.
     */
    public interface PlaybackListener {
        default void onPlaybackStarted() {
        }

        default void onChannelChanged(Channel channel, MediaSessionType sessionType, boolean restarted) {
        }

        default void onProgramChanged() {
        }

        /** The live program is about to change (before onProgramChanged). */
        default void onProgramChanging() {
        }

        /** The player's quality-of-service figures were updated. */
        default void onStatsUpdated(app.playback.stats.PlaybackStats stats,
                                    app.client.core.common.content.media.log.MediaLog mediaLog) {
        }

        default void onPaused() {
        }

        default void onResumed() {
        }

        default void onBufferingStarted() {
        }

        default void onBufferingEnded() {
        }

        default void onError(PlaybackError error) {
        }

        default void onMetadataReceived(byte[] data) {
        }

        default void onTracksChanged(List<Track> tracks, Track selected) {
        }

        default void onPlaybackWindowChanged(long start, long end) {
        }

        default void onPlaybackCompleted() {
        }

        /** The player played the item to its end (measurement's end of media). */
        default void onEndOfMedia() {
        }

        default void onPlayerError(PlayerError playerError, PlaybackError error) {
        }

        default void onSessionReleased() {
        }

        default void onCustomEvent(Object event) {
        }

        default void onPlaybackPositionUpdate(long positionMs) {
        }

        default void onStopped() {
        }

        default void onSeekStarted() {
        }

        default void onSeekCompleted() {
        }

        /** The first frame of new content is shown. */
        default void onVideoReady() {
        }

        default void onPlaybackPrepared() {
        }

        default void onPlaybackRequested(Channel channel, MediaSessionType sessionType, boolean userInitiated) {
        }

        default void onPlaybackPaused() {
        }

        default void onPlaybackResumed() {
        }

        /** The content played to its end (the end of media). */
        default void onPlaybackError() {
        }

        default void onEventReceived(app.player.events.PlaybackEvent event) {
        }

        default void onDataReceived(byte[] data) {
        }

        default void onBufferUpdate(long position, long bufferedPosition) {
        }

        /** The seekable window changed (phone player's visual seek). */
        default void onSeekTimelineChanged(app.platform.client.connect.core.media.seek.SeekTimeline timeline) {
        }

        /** The channel's ratings changed; rating is the one now on air. */
        default void onRatingsChanged(List<app.platform.client.rest.rating.ChannelRating> ratings,
                                      app.platform.client.rest.rating.ChannelRating rating) {
        }

        /** The live channel moved on to its next program. */
        default void onLiveProgramChanged() {
        }

        /** The channel is blacked out here (partly, or wholly). */
        default void onBlackout(Channel channel, MediaSessionType sessionType, boolean isPartialBlackout) {
        }

        default void onPanelDataChanged(app.platform.client.rest.panel.PlaybackPanelData panelData,
                                        app.platform.client.connect.core.media.seek.SeekTimeline timeline) {
        }

        default void onMetadataChanged(app.media.metadata.MediaMetadata metadata, app.player.events.PlaybackEvent event) {
        }

        /** Asked before a playback starts; true when the listener stopped it. */
        default boolean onPlaybackStarting() {
            return false;
        }

        default void onMessage(Object message) {
        }

        default void onPlaybackFinished() {
        }

        default void onPlaybackReset() {
        }

        /** A blackout switched the channel's stream (to the alternate one, or back when it ended). */
        default void onBlackoutSwitched(Channel channel, MediaSessionType sessionType, boolean blackoutActive) {
        }
    }

    /**
     * A playback request parsed from URI query parameters; uri keeps the source, for example to
     * read alternate_media_id again.
     */
    public static class PlaybackRequest {
        public MediaConstants.MEDIA_TYPE mediaType;
        public String refId;
        public boolean isCatchup;
        public int startingPlaybackPosition;
        public Uri uri;
        public String alternateId;

        public PlaybackRequest(MediaConstants.MEDIA_TYPE mediaType, String refId, boolean isCatchup, int startingPlaybackPosition,
                               Uri uri, String alternateId) {
            this.mediaType = mediaType;
            this.refId = refId;
            this.isCatchup = isCatchup;
            this.startingPlaybackPosition = startingPlaybackPosition;
            this.uri = uri;
            this.alternateId = alternateId;
        }

        /**
         * A missing mediaType gives null, and an unknown name makes valueOf throw
         * IllegalArgumentException. isCatchup is true only for "true", ignoring case.
         * ?mediaType=LIVE&id=42&seekPosition=-1 yields LIVE, "42", -1, false and "".
         */
        public static PlaybackRequest fromUri(Uri uri) {
            String mediaTypeParameter = uri.getQueryParameter("mediaType");
            MediaConstants.MEDIA_TYPE mediaType = mediaTypeParameter != null
                    ? MediaConstants.MEDIA_TYPE.valueOf(mediaTypeParameter) : null;
            String refId = uri.getQueryParameter("id");
            int seekPosition = ValueUtils.parseInt(uri.getQueryParameter("seekPosition"), 0);
            boolean isCatchup = Boolean.parseBoolean(uri.getQueryParameter("isCatchup"));
            String alternateIdParameter = uri.getQueryParameter("alternate_media_id");
            String alternateId = alternateIdParameter == null ? "" : alternateIdParameter;
            PlaybackRequest request = new PlaybackRequest(mediaType, refId, isCatchup, seekPosition, uri, alternateId);
            Logger.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE,
                    "URI parsed: mediaType == {}, ID == {}, starting position == {} is catchup == {}, uri == {}",
                    request.mediaType, request.refId, request.startingPlaybackPosition, request.isCatchup, uri);
            return request;
        }

        /**
         * Compares every field except uri, so the same id at seekPosition 0 and 300 does not
         * match. This object's refId and alternateId must be non-null.
         */
        public boolean matches(PlaybackRequest other) {
            return other != null && mediaType == other.mediaType && refId.equals(other.refId)
                    && startingPlaybackPosition == other.startingPlaybackPosition && isCatchup == other.isCatchup
                    && alternateId.equals(other.alternateId);
        }
    }

    /**
     * Blackout controller callback that takes over an overlay: it records and styles the overlay,
     * pauses the current player if it is playing, marks the media stats end reason and posts
     * PauseOnBlackout to the player's handler. It always returns true and needs player to be
     * non-null.
     */
    public class BlackoutOverlayBinder implements MobiBlackoutController.BlackoutCallback {
        public PlaybackSession getPlaybackSession() {
            return PlaybackSession.this;
        }

        @Override
        public boolean bind(BlackoutOverlayView overlayView) {
            blackoutOverlay = overlayView;
            // Any session other than MAIN counts as a small screen.
            boolean smallScreen = sessionType != MediaSessionType.MAIN;
            boolean mobile = AppManager.isMobile();

            TextView textView = overlayView.messageView;

            if (textView != null) {
                textView.setText(overlayView.content);
                textView.setGravity(Gravity.CENTER);
                // The dimension-based text size applies only to the main session on mobile.
                if (!smallScreen && mobile) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, overlayView.getResources().getDimension(R.dimen.blackout_overlay_text_size));
                }
                textView.setTextColor(overlayView.getResources().getColor(mobile ? R.color.white : R.color.tv_white));
            }

            SimpleDraweeView imageView = overlayView.imageView;

            if (imageView != null) {
                GenericDraweeHierarchy hierarchy = imageView.getHierarchy();

                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                // Non-main sessions use the plain default image; the main session uses the 1080
                // variant.
                int resourceId = smallScreen ? R.drawable.blackout_default_image : R.drawable.blackout_default_image_1080;

                // content serves as both the message text and the image URI; when it is non-empty
                // the default image becomes the failure fallback, and when empty it is shown
                // directly.
                if (!overlayView.content.isEmpty()) {
                    hierarchy.setFailureImage(resourceId);
                    imageView.setImageURI(overlayView.content);
                } else {
                    imageView.setImageResource(resourceId);
                }
            }

            MediaPlayerController currentPlayer = PlaybackSession.this.player;
            PlayerInstance instance = currentPlayer.playerInstance;
            // Only a playing instance is paused, with onPaused notified before pausePlayback.
            if (instance != null && instance.getState() == PlayerState.PLAY) {
                currentPlayer.onPaused();
                Logger.getInstance().log(MediaPlayerController.TAG, EventConstants.LogLevel.VERBOSE, "onPaused ", new Object[0]);
                currentPlayer.pausePlayback();
            }

            // Marks the shared media stats so the session end is attributed to a system interrupt
            // from blackout restrictions.
            MediaStats mediaStats = Logger.getInstance().mediaStats;
            Enum endReason = MediaStats.EndReason.SYSTEM_INTERRUPT;
            mediaStats.VideoEndReason = endReason.toString();
            mediaStats.VideoEndReasonDetail = "blackout_restrictions";
            Logger.getInstance()
                    .log(MediaPlayerController.TAG,
                            EventConstants.LogLevel.DEBUG,
                            "start black out in " + currentPlayer.debugName,
                            new Object[0]
                    );

            currentPlayer.handler.post(new PauseOnBlackout(currentPlayer, overlayView));

            return true;
        }
    }

    /**
     * Position source for the blackout controller; isInBlackout casts the controller's source to
     * this class.
     */
    public class PlaybackPositionSource implements MobiBlackoutController.BlackoutSession {
        public PlaybackSession getPlaybackSession() {
            return PlaybackSession.this;
        }

        @Override
        public long getPlaybackPosition() {
            return PlaybackClock.getCurrentPosition(PlaybackSession.this);
        }
    }

    /**
     * Listener tied to pendingListener that removes that registration once the content no longer
     * needs following.
     */
    public class SessionListener implements PlaybackListener {
        @Override
        public void onProgramChanged() {
            ProgramData channelProgram = sessionModel.getCurrentProgram();
            Recording channelRecording = sessionModel.getRecording();

            // Removal happens unless the model has both a current program and a recording and that
            // program has catchup disabled.
            if (channelProgram == null || channelRecording == null || channelProgram.is_catchup_enabled) {
                PlaybackSession session = PlaybackSession.this;
                SessionListener listener = session.pendingListener;

                if (listener != null) {
                    session.listeners.remove(listener);
                    session.pendingListener = null;
                }
            }
        }

        @Override
        public void onPlaybackPositionUpdate(final long positionMs) {
            // Needs player to be non-null. Removal happens only while playing, and only when the
            // host reports live playback.
            PlayerInstance instance = player.playerInstance;
            boolean isPlaying = instance != null && instance.getState() == PlayerState.PLAY;

            if (isPlaying) {
                PlaybackHost playbackHost = PlaybackSession.this.host;
                if (playbackHost != null && playbackHost.isPlayingLive()) {
                    PlaybackSession session = PlaybackSession.this;
                    SessionListener listener = session.pendingListener;

                    if (listener != null) {
                        session.listeners.remove(listener);
                        session.pendingListener = null;
                    }
                }
            }
        }
    }

    /** Whether an ad plays now; the stand-in player inserts no ads. */
    public boolean isInAdBreak() {
        return false;
    }

    /** Whether the session's media session is active (something is loaded to play). */
    public boolean isActive() {
        return mediaSession.isActive();
    }
}
