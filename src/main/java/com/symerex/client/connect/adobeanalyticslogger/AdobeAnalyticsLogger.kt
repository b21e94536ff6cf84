/*
 * Reports playback of the active media session to Adobe's media heartbeat API. onCreate runs only
 * when a feature flag is on; it configures the SDK and registers a session listener with
 * MediaSessionProvider. When a primary session appears, SessionEventListener receives its
 * lifecycle events and PlaybackCallback receives its controller's playback states. Lifecycle
 * events start and end heartbeat sessions with metadata built from the session model, playback
 * states become play, pause, buffer, stop and error calls, and stats updates refresh the
 * delegate's quality-of-service object. When a live program is not yet known, both kinds of event
 * wait in a shared queue until an asynchronous program lookup finishes, and are then replayed in
 * arrival order.
 */
package com.symerex.client.connect.adobeanalyticslogger

import android.content.Context
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.adobe.mobile.Config
import com.adobe.primetime.va.simple.MediaHeartbeat
import com.adobe.primetime.va.simple.MediaHeartbeatConfig
import com.adobe.primetime.va.simple.MediaObject
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.extensions.AppExtension
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import app.client.core.common.analytics.HeartbeatDelegate
import app.content.util.ContentUtils
import app.channel.model.EpgSelection
import app.content.util.logging.Logger
import app.client.core.common.content.media.log.MediaLog
import com.symerex.client.connect.core.featureflags.FeatureFlags
import app.player.timeshift.MediaSessionProvider
import app.player.timeshift.PlaybackSession
import app.player.timeshift.PlaybackSession.PlaybackListener
import app.playback.resume.StringUtils
import app.playback.stats.PlaybackStats
import app.channel.model.EpgUtils as TimeUtils
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import java.util.LinkedList
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Both inner listeners share this object's mediaSession, heartbeat, sessionStartTime and queue
 * state, and they synchronize on this instance when they read the queue flag or add to the list.
 */
class AdobeAnalyticsLogger : AppExtension {
    /**
     * Lifecycle events routed through SessionEventListener.handleEvent; they are stored in
     * pendingEvents while queuing is on.
     */
    enum class MediaSessionEvent {
        NEW_PLAYBACK, LIVE_PROGRAM_CHANGING, LIVE_PROGRAM_CHANGED, END_OF_MEDIA
    }

    /**
     * The one session being tracked. It is set when the first primary session is created and
     * cleared in PlaybackCallback.onSessionDestroyed, so other sessions are ignored until then.
     */
    private var mediaSession: PlaybackSession? = null
    /**
     * Stays null unless onCreate finishes, so every heartbeat call behind a null check or safe
     * call is skipped when the feature flag is off.
     */
    private var heartbeat: MediaHeartbeat? = null
    /**
     * Set when a session starts; onStatsUpdated subtracts it from the current time to report
     * startupTime.
     */
    private var sessionStartTime: Long = 0

    /**
     * While true, both handlers append to pendingEvents instead of acting. Checked and set under
     * this instance's lock.
     */
    private var queuingEvents = false
    private val sessionListener = SessionEventListener()
    private val playbackListener = PlaybackCallback()

    private var initialized = false
    //Analytics
    private val heartbeatDelegate = HeartbeatDelegate()
    /**
     * Holds MediaSessionEvent and PlaybackStateCompat values in arrival order; releaseEventQueue
     * ignores entries of any other type.
     */
    private val pendingEvents = LinkedList<Any>()

    /**
     * Called from the program lookup's callbacks on the main thread. Holding the monitor here lets
     * the replayed handleEvent and handlePlaybackState calls re-enter their own synchronized
     * blocks on the same object.
     */
    @Synchronized
    private fun releaseEventQueue() {
        // The flag is cleared before the replay so replayed events are handled rather than queued
        // again.
        queuingEvents = false
        Logger.getInstance().log(TAG, LogLevel.DEBUG, "releaseEventQueue size:" + pendingEvents.size)
        for (event in pendingEvents) {
            if (event is MediaSessionEvent) {
                sessionListener.handleEvent(event)
            } else if (event is PlaybackStateCompat) {
                playbackListener.handlePlaybackState(event)
            }
        }
        // Cleared only after the loop, so each queued event is replayed once before the list
        // empties.
        pendingEvents.clear()
    }

    /**
     * A second call is a no-op because of the initialized flag. With the feature flag off nothing
     * is configured and heartbeat stays null.
     */
    override fun onCreate(context: Context) {
        val appComponent = AppManager.getAppComponent()
        if (!FeatureFlags.isEnabled("enable_adobe_logging")) {
            return
        }

        if (initialized) return

        val applicationContext = context.applicationContext
        var stream: InputStream? = null
        // A missing asset only logs a warning; the stream then stays null and no config override
        // is applied.
        try {
            stream = applicationContext.assets.open("ADBMobileConfig.json")
        } catch (e: IOException) {
            Logger.getInstance().log(TAG, LogLevel.WARN, "Could not load Adobe config file")
        }

        if (stream != null) {
            // A config stream that was set earlier is kept
            Config.overrideConfigStream(stream)
        }

        Config.setContext(applicationContext)
        // The user identifier is the active profile id, read once here because later calls return
        // early.
        val appId = appComponent.profileManager().activeProfileId
        Config.setUserIdentifier(appId)

        // Player name and tracking server come from string resources, and the app version comes
        // from AppManager.
        val settings = MediaHeartbeatConfig()

        settings.playerName = applicationContext?.getString(R.string.adobe_player_id)
        settings.trackingServer = applicationContext?.getString(R.string.adobe_tracking_server)
        settings.appVersion = AppManager.appInfo.appVersion

        val hasDebug: Boolean? = false
        if (hasDebug == true) {
            settings.debugLogging = true
            Config.setDebugLogging(true)
        }

        // The heartbeat reads playhead and QoS values from heartbeatDelegate, which the listeners
        // update. Registration with MediaSessionProvider happens only after the heartbeat exists.
        heartbeat = MediaHeartbeat(heartbeatDelegate, settings)
        MediaSessionProvider.instance.addListener(sessionListener)
        initialized = true
        Logger.getInstance().log(TAG, LogLevel.DEBUG, "Adobe Analytics inited")
    }

    override fun onStart(context: Context) {
        //Not Needed
    }

    override fun onStop(context: Context) {
    }

    override fun onDestroy(context: Context) {
    }


    /**
     * Implements both the provider's session callbacks and the session's playback listener, so one
     * object adopts a session and then receives its lifecycle events.
     */
    inner class SessionEventListener : PlaybackListener, MediaSessionProvider.SessionListener {

        override fun onMediaSessionDestroyed(mediaSession: PlaybackSession) {}

        override fun onMediaSessionCreated(mediaSession: PlaybackSession) {
            Logger.getInstance().log(TAG, LogLevel.DEBUG, "onMediaSessionCreated $mediaSession")
            // Only the first non-secondary session is adopted; new sessions are ignored while one
            // is held.
            if (this@AdobeAnalyticsLogger.mediaSession == null) {
                val sessionType = mediaSession.sessionType
                if (!sessionType.isSecondary()) {
                    this@AdobeAnalyticsLogger.mediaSession = mediaSession
                    mediaSession.listeners.add(this)
                    // With a null handler, MediaControllerCompat delivers callbacks on the looper
                    // of the registering thread.
                    mediaSession.mediaController.registerCallback(playbackListener, null)
                }
            }
        }

        override fun onPlaybackStarted() {
            handleEvent(MediaSessionEvent.NEW_PLAYBACK)
        }

        /**
         * Worked example: 2500 kbps becomes a bitrate of 2,560,000. startupTime is the
         * milliseconds since the last session start, as a Double.
         */
        override fun onStatsUpdated(stats: PlaybackStats, mediaLog: MediaLog) {
            val mediaHeartBeatDelegate = heartbeatDelegate
            val bitrate = stats.bitrateKbps * 1024
            val startupTime = (TimeUtils.currentTimeMillis() - sessionStartTime).toDouble()
            val fps = stats.fps
            val droppedFrames = stats.droppedFrames
            val message = "setQoSObject " +
                    "bitrate:" + bitrate +
                    ", startupTime:" + startupTime +
                    ", fps:" + fps +
                    ", droppedFrames:" + droppedFrames
            Logger.getInstance().log("MobiMediaHeartBeatDelegate", LogLevel.DEBUG, message)
            val qosData = MediaObject()
            qosData.setValue("bitrate", bitrate)
            qosData.setValue("fps", fps)
            qosData.setValue("droppedFrames", droppedFrames)
            qosData.setValue("startupTime", startupTime)
            // Each stats update replaces the delegate's QoS object, so only the latest values are
            // kept.
            mediaHeartBeatDelegate.qosObject = qosData
        }

        override fun onProgramChanging() {
            handleEvent(MediaSessionEvent.LIVE_PROGRAM_CHANGING)
        }

        override fun onProgramChanged() {
            handleEvent(MediaSessionEvent.LIVE_PROGRAM_CHANGED)
        }

        override fun onEndOfMedia() {
            handleEvent(MediaSessionEvent.END_OF_MEDIA)
        }

        /**
         * A queued event returns before the when block, so nothing is sent until releaseEventQueue
         * replays it.
         */
        internal fun handleEvent(event: MediaSessionEvent) {
            synchronized(this@AdobeAnalyticsLogger) {
                if (queuingEvents) {
                    pendingEvents.add(event)
                    return
                }
            }
            when (event) {
                // A new playback and a completed live program change both open a fresh heartbeat
                // session with metadata from the session model.
                MediaSessionEvent.NEW_PLAYBACK, MediaSessionEvent.LIVE_PROGRAM_CHANGED -> {
                    val mediaType = MediaHeartbeat.MediaType.Video
                    val session = this@AdobeAnalyticsLogger.mediaSession
                    val sessionModel = session?.sessionModel
                    // trackSessionStart sets this again, so on the deferred live path the value
                    // set at lookup completion wins.
                    this@AdobeAnalyticsLogger.sessionStartTime = TimeUtils.currentTimeMillis()
                    var hbMedia: MediaObject? = null
                    // Without a session model nothing is tracked, although sessionStartTime has
                    // already been moved.
                    if (sessionModel != null) {
                        val metaDataMap: MutableMap<String, String?> = HashMap()
                        metaDataMap["device.name"] = Build.DEVICE
                        metaDataMap["device.os"] = "" + Build.VERSION.SDK_INT
                        metaDataMap["device.platform"] = AppManager.getDeviceTypeAsString()
                        // Fixed blank values keep these keys present in every session's metadata.
                        metaDataMap["device.unid"] = ""

                        val data = sessionModel.currentPlayingItem
                        // Only the first network is reported; an empty list gives an empty string.
                        metaDataMap["a.media.network"] = data.networks.firstOrNull() ?: ""
                        metaDataMap["a.media.season"] = ContentUtils.getSeasonNumber(data)
                        metaDataMap["a.media.episode"] = ContentUtils.getEpisodeNumber(data)
                        metaDataMap["a.media.airDate"] = ContentUtils.getAirDate(data).toString()
                        // Traced mapping: ordinal 0 gives "0", ordinal 3 gives "2", and any other
                        // ordinal or a null content type gives "3".
                        metaDataMap["a.media.type"] = when (data.contentType?.ordinal) {
                            0 -> "0"
                            3 -> "2"
                            else -> "3"
                        }
                        metaDataMap["a.media.originator"] = data.originator.toString()
                        metaDataMap["a.media.dayPart"] = ""
                        metaDataMap["media.sport"] = ""
                        metaDataMap["media.league"] = ""

                        // Ordinal 0 takes the live path, 1 the VOD path and 2 the recording path;
                        // for any other ordinal no session start is sent.
                        when (sessionModel.mediaType.ordinal) {
                            0 -> {
                                val program = sessionModel.currentProgram
                                if (program != null) {
                                    addLiveProgramMetadata(metaDataMap, EpgSelection(data.channel, program))
                                    // The media length here is the program's duration field, while
                                    // the deferred branch below computes it from start and end
                                    // times.
                                    hbMedia = MediaHeartbeat.createMediaObject(
                                            program.name,
                                            program.id,
                                            program.duration.toDouble(),
                                            "linear",
                                            mediaType)
                                    this@AdobeAnalyticsLogger.trackSessionStart(hbMedia, metaDataMap)
                                } else {

                                    // The queue starts before the lookup, so play, pause and other
                                    // events that arrive meanwhile are replayed after the session
                                    // start rather than before it.
                                    val channel = sessionModel.currentPlayingItem.channel
                                    // Events are held back until the current program has been loaded
                                    this@AdobeAnalyticsLogger.startEventQueue()

                                    val configManager = AppManager.getModels()

                                    // The lookup runs on the io scheduler and results arrive on
                                    // the main thread. An empty program list makes first() throw,
                                    // and that lands in the error callback, which only releases
                                    // the queue, so no session start is sent for that playback.
                                    configManager.getProgramModel().getPrograms(channel.id, TimeUtils.currentTimeMillis())
                                            .map { programs -> programs.first() }
                                            .filter { program -> program != null }
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ program ->
                                                addLiveProgramMetadata(metaDataMap, EpgSelection(channel, program))
                                                // The length is end_time minus start_time; for
                                                // example, 4,600,000 minus 1,000,000 gives
                                                // 3,600,000.
                                                trackSessionStart(
                                                        MediaHeartbeat.createMediaObject(
                                                                program.name,
                                                                program.id,
                                                                (program.end_time - program.start_time).toDouble(),
                                                                "linear",
                                                                MediaHeartbeat.MediaType.Video),
                                                        metaDataMap)
                                                // Released after trackSessionStart so the queued
                                                // playback events follow the session start.
                                                releaseEventQueue()
                                            }, {
                                                releaseEventQueue()
                                            })
                                }
                            }
                            // VOD metadata comes from the playing item's vod record, and the media
                            // length is the item's duration.
                            1 -> {
                                val assetId = sessionModel.currentPlayingItem.vod.id
                                metaDataMap["a.media.asset"] = assetId
                                val show = sessionModel.currentPlayingItem.vod.series_name
                                metaDataMap["a.media.show"] = show
                                val rating = sessionModel.currentPlayingItem.vod.child_protection_rating
                                metaDataMap["a.media.rating"] = rating
                                val genre = sessionModel.currentPlayingItem.vod.genre_list.toString()
                                metaDataMap["a.media.genre"] = genre
                                Logger.getInstance().log(TAG, LogLevel.DEBUG, "setVODMetaData size=" + metaDataMap.size)
                                hbMedia = MediaHeartbeat.createMediaObject(
                                        sessionModel.currentPlayingItem.vod.name,
                                        sessionModel.currentPlayingItem.vod.id,
                                        sessionModel.currentPlayingItem.duration.toDouble(),
                                        "vod",
                                        mediaType)
                                this@AdobeAnalyticsLogger.trackSessionStart(hbMedia, metaDataMap)
                            }
                            2 -> {
                                val recording = sessionModel.currentPlayingItem.recording
                                val program = sessionModel.currentProgram
                                // For recordings the asset id is the recording's channel_id. The
                                // genre comes from the current program, so it is null when no
                                // program is set.
                                val assetId = recording.channel_id
                                metaDataMap["a.media.asset"] = assetId
                                val show = recording.series_name
                                metaDataMap["a.media.show"] = show
                                val rating = recording.child_protection_rating
                                metaDataMap["a.media.rating"] = rating
                                val genre = program?.genre_list?.toString()
                                metaDataMap["a.media.genre"] = genre
                                Logger.getInstance().log(TAG, LogLevel.DEBUG, "setRecordingMetaData size=" + metaDataMap.size)
                                // The length is recording_end_time minus recording_start_time, and
                                // the media id is the recording's media_id.
                                hbMedia = MediaHeartbeat.createMediaObject(
                                        sessionModel.currentPlayingItem.recording.name,
                                        sessionModel.currentPlayingItem.recording.media_id,
                                        (sessionModel.currentPlayingItem.recording.recording_end_time - sessionModel.currentPlayingItem.recording.recording_start_time).toDouble(),
                                        "vod",
                                        mediaType)
                                this@AdobeAnalyticsLogger.trackSessionStart(hbMedia, metaDataMap)
                            }
                        }
                    }
                }
                // Ending events close the current heartbeat session with trackComplete and then
                // trackSessionEnd. So a live program change ends the old session before
                // LIVE_PROGRAM_CHANGED opens a new one.
                MediaSessionEvent.END_OF_MEDIA, MediaSessionEvent.LIVE_PROGRAM_CHANGING -> {
                    val heartbeat = heartbeat
                    if (heartbeat != null) {
                        heartbeat.trackComplete()
                    }
                    this@AdobeAnalyticsLogger.heartbeat?.trackSessionEnd()
                    Logger.getInstance().log(TAG, LogLevel.DEBUG, "tr" +
                            "ackComplete and trackSessionEnd sent")
                }
            }
        }
    }

    /**
     * Turns controller playback states into heartbeat calls and keeps the delegate's playhead
     * current while playing.
     */
    inner class PlaybackCallback : MediaControllerCompat.Callback() {
        /**
         * Both counters start at 0, the value of PlaybackStateCompat.STATE_NONE, so buffering or
         * stopped states that come before any handled state are not reported.
         */
        private var lastPlaybackState = 0
        private var lastHandledState = 0

        /**
         * Unregisters this callback from the tracked session's controller and drops the session,
         * so onMediaSessionCreated can adopt the next primary one.
         */
        override fun onSessionDestroyed() {
            Logger.getInstance().log(TAG, LogLevel.DEBUG, "onSessionDestroyed")
            val logger = this@AdobeAnalyticsLogger
            val session = logger.mediaSession
            if (session != null) {
                val controller = session.mediaController
                if (controller != null) {
                    controller.unregisterCallback(logger.playbackListener)
                }
            }
            this@AdobeAnalyticsLogger.mediaSession = null
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            var playhead: Long

            // The playhead is updated only while playing. Negative positions, or a session without
            // a model, leave it unchanged.
            if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                val playbackSession = mediaSession
                if (playbackSession != null) {
                    playhead = state.position
                    val sessionModel = playbackSession.sessionModel
                    if (playhead >= 0 && sessionModel != null) {
                        // For live content the position is offset by the program's start_time; for
                        // example, position 30,000 with start_time 1,000,000 gives a playhead of
                        // 1,030,000.
                        if (sessionModel.mediaType === MEDIA_TYPE.LIVE) {
                            val program = sessionModel.currentProgram
                            if (program != null) {
                                playhead += program.start_time
                            }
                        }
                        heartbeatDelegate.playhead = playhead
                    }
                }
            }
            // Only real state transitions reach handlePlaybackState. The handler compares against
            // the last state it handled itself, so replayed states still see their predecessor.
            if (lastPlaybackState != state.state) {
                handlePlaybackState(state)
                lastPlaybackState = state.state
            }
        }

        /**
         * Also called by releaseEventQueue with queued states. Since lastHandledState changes only
         * here, a state that is queued does not count as handled until it is replayed.
         */
        internal fun handlePlaybackState(state: PlaybackStateCompat) {
            synchronized(this@AdobeAnalyticsLogger) {
                if (queuingEvents) {
                    pendingEvents.add(state)
                    return
                }
            }

            when (state.state) {
                PlaybackStateCompat.STATE_PLAYING -> {
                    Logger.getInstance().log(TAG, LogLevel.DEBUG, "onPlaying Event received " + lastHandledState)
                    // BufferComplete is sent only when playback resumes after buffering. Play is
                    // sent on every move into playing.
                    if (lastHandledState == PlaybackStateCompat.STATE_BUFFERING) {
                        val backgroundThread = heartbeat
                        if (backgroundThread != null) {
                            backgroundThread.trackEvent(MediaHeartbeat.Event.BufferComplete, null, null)
                        }
                    }
                    heartbeat?.trackPlay()

                    Logger.getInstance().log(TAG, LogLevel.DEBUG, "trackPlay sent")
                }

                PlaybackStateCompat.STATE_PAUSED -> {
                    val heartbeat = heartbeat
                    if (heartbeat != null) {
                        heartbeat.trackPause()
                    }
                    Logger.getInstance().log(TAG, LogLevel.DEBUG, "trackPause sent")
                }

                PlaybackStateCompat.STATE_BUFFERING -> {
                    // Buffering that follows no handled state, such as the first state after
                    // adoption, sends no BufferStart.
                    if (lastHandledState != PlaybackStateCompat.STATE_NONE) {
                        val heartbeat = heartbeat
                        if (heartbeat != null) {
                            heartbeat.trackEvent(MediaHeartbeat.Event.BufferStart, null, null)
                        }
                        Logger.getInstance().log(TAG, LogLevel.DEBUG, "BufferStart sent")
                    }
                }

                PlaybackStateCompat.STATE_STOPPED -> {
                    // Like buffering, a stop with no earlier handled state is ignored. Otherwise
                    // it ends the heartbeat session without a trackComplete call.
                    if (lastHandledState != PlaybackStateCompat.STATE_NONE) {
                        val heartbeat = heartbeat
                        if (heartbeat != null) {
                            heartbeat.trackSessionEnd()
                        }
                        Logger.getInstance().log(TAG, LogLevel.DEBUG, "trackSessionEnd sent")
                    }
                }
                PlaybackStateCompat.STATE_ERROR -> {
                    val heartbeat = heartbeat
                    if (heartbeat != null) {
                        // The numeric error code is sent as a string.
                        val errorId = "" + state.errorCode
                        heartbeat.trackError(errorId)
                    }
                    Logger.getInstance().log(TAG, LogLevel.DEBUG, "trackError sent")
                }
            }
            // Recorded after the when block so that the branches above compare against the
            // previous handled state.
            lastHandledState = state.state
        }
    }

    /**
     * Events left from an earlier queue are discarded before queuing is turned on.
     */
    @Synchronized
    private fun startEventQueue() {
        pendingEvents.clear()
        queuingEvents = true
        Logger.getInstance().log(TAG, LogLevel.DEBUG, "startEventQueue size:" + pendingEvents.size)
    }

    /**
     * Writes the asset, show, rating and genre keys, overwriting any already present; the asset is
     * the channel id, not the program id.
     */
    private fun addLiveProgramMetadata(eventData: MutableMap<String, String?>, selection: EpgSelection) {
        eventData["a.media.asset"] = selection.channel.id
        eventData["a.media.show"] = selection.program.series_name
        eventData["a.media.rating"] = selection.program.child_protection_rating
        eventData["a.media.genre"] = selection.program.genre_list.toString()
        Logger.getInstance().log(TAG, LogLevel.DEBUG, "setLiveProgramMetaData size=" + eventData.size)
    }

    /**
     * Also resets sessionStartTime, so QoS startupTime is measured from here. A HashMap argument
     * is copied into a new HashMap before it is sent; any other map, or null, is sent as null
     * metadata. The maps built in handleEvent are HashMaps, so they are copied.
     */
    internal fun trackSessionStart(media: MediaObject?, metaData: Map<String, String?>?) {
        sessionStartTime = TimeUtils.currentTimeMillis()
        val heartbeat = heartbeat
        if (heartbeat != null) {
            val metaDataCopy = if (metaData is HashMap<*, *>) HashMap(metaData as Map<String, String>) else null
            heartbeat.trackSessionStart(media, metaDataCopy)
        }
        Logger.getInstance().log(TAG, LogLevel.DEBUG, "trackSessionStart sent")
    }

    companion object {
        private const val TAG = "AdobeAnalyticsProxy"
    }
}
