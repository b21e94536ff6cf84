/*
 * Connects the player's media session to the measurement SDK held in the static nielsenSdk.
 * Building the manager registers a listener with MediaSessionProvider. The first unreleased
 * session created is then adopted: its listener list gets MediaSessionListener and its media
 * controller gets PlaybackCallback. On each switch into playing, the nielsenEnabled flag is set
 * from a content metadata flag, and the state then drives play, loadMetadata, stop and playhead
 * calls on the SDK. ID3 payloads and end-of-media are forwarded only while nielsenEnabled is true,
 * so the three callbacks share mediaSession, nielsenEnabled and nielsenSdk.
 */
package app.nielsen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.util.Pair;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.rest.data.ExtendedMetaData;

import app.util.dictionary.ClientDictionary;
import app.content.util.logging.Logger;
import app.playback.resume.StringUtils;
import app.player.model.SessionModel;
import app.player.timeshift.MediaSessionProvider;
import app.player.timeshift.PlaybackSession;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage Nielsen tags.
 */
public class NielsenManager {
    public static final String TAG = NielsenManager.class.getSimpleName();
    /**
     * Filled lazily by getInstance.
     */
    public static NielsenManager instance;
    /**
     * Static SDK handle read by every callback; when it is null, getOptOutUrl returns an empty
     * string and the stop, play and playhead calls are skipped.
     */
    public static AppSdk nielsenSdk;
    public Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The one adopted session. It is set only while null and cleared in onSessionDestroyed, so
     * other sessions created in between are ignored.
     */
    public PlaybackSession mediaSession;
    public final MediaSessionListener sessionListener = new MediaSessionListener();
    public final PlaybackCallback playbackCallback = new PlaybackCallback();
    /**
     * Starts false, so ID3 and end events are dropped until a LIVE or VOD item enters
     * STATE_PLAYING with the metadata flag set to true.
     */
    public boolean nielsenEnabled = false;

    /**
     * Registration happens here, so the manager hears session creation only once it has been
     * built, normally through getInstance.
     */
    public NielsenManager() {
        MediaSessionProvider.instance.addListener(sessionListener);
    }

    /**
     * The first call builds the manager and registers its listener; later calls return that same
     * object.
     */
    public static NielsenManager getInstance() {
        if (instance == null) {
            instance = new NielsenManager();
        }
        return instance;
    }

    /**
     * Asks the SDK for the opt-out URL and falls back to the dictionary string when the SDK fails
     * or gives an empty result. With no SDK it returns an empty string without the fallback.
     */
    public String getOptOutUrl() {
        AppSdk sdk = nielsenSdk;
        String optOutString = "";
        if (sdk != null) {
            try {
                optOutString = sdk.userOptOutURLString();
            } catch (Exception e) {
                Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "userOptOutURLString failed: {}", e.getMessage());
            }
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "get opt out URL string");
            if (!StringUtils.isNotEmpty(optOutString)) {
                optOutString = ClientDictionary.getInstance().getString(R.string.nielsen_optout_url);
            }
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "opt out url: {}", optOutString);
        }
        return optOutString;
    }

    /**
     * Takes provider events (session created or destroyed) as well as per-session events (end of
     * media and timed metadata) once it has been added to an adopted session.
     */
    public class MediaSessionListener implements PlaybackSession.PlaybackListener, MediaSessionProvider.SessionListener {

        @Override
        public void onEndOfMedia() {
            // SDK failures are logged and swallowed so the player's end-of-media dispatch is not
            // interrupted.
            if (nielsenEnabled) {
                AppSdk sdk = nielsenSdk;
                if (sdk != null) {
                    try {
                        sdk.end();
                    } catch (Exception e) {
                        Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "end failed: {}", e.getMessage());
                    }
                    Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onEndOfMedia call end()");
                }
            }
        }

        @Override
        public void onMediaSessionDestroyed(PlaybackSession session) {

        }

        @Override
        public void onMediaSessionCreated(PlaybackSession session) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                "onMediaSessionCreated " + session);
            // Only the first session is adopted; later ones return here until onSessionDestroyed
            // clears the field.
            if (mediaSession != null) {
                return;
            }
            // A released session is skipped. Adopting one hooks this listener for metadata and end
            // events and the callback for playback state.
            if (!session.released) {
                mediaSession = session;
                session.listeners.add(this);
                session.mediaController.registerCallback(playbackCallback, null);
            }
        }

        @Override
        public void onMetadataReceived(byte[] id3Bytes) {
            if (nielsenEnabled) {
                // The payload is decoded as UTF-8 text and kept only if it contains the marker
                // host.
                String id3 = new String(id3Bytes, StandardCharsets.UTF_8);
                if (id3.contains("www.nielsen.com")) {
                    // Example: with the marker at index 10 of a 300-char payload, chars 10 to 258
                    // are kept. In a 100-char payload only the 90 chars from the marker remain,
                    // because Math.min caps the end.
                    int index = id3.indexOf("www.nielsen.com");

                    // Substringing the string to get 249 characters including starting pattern
                    id3 = id3.substring(index, Math.min(id3.length(), index + 249));
                    AppSdk sdk = nielsenSdk;
                    try {
                        sdk.sendID3(id3);
                    } catch (Exception e) {
                        Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "sendID3 failed: {}", e.getMessage());
                    }
                    Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "sendID3 {}", id3);
                }else{
                    Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "payload is not ID3 tag");
                }
            } else {
                Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                    "nielsen event received, but no playing channel or Nielsen not enabled in guide");
            }
        }
    }

    /**
     * Notifier for SDK events: it reads the SDK's own id and logs it with the event's arguments,
     * storing nothing.
     */
    public class NielsenIdCallback implements IAppNotifier {

        @Override
        public void onAppSdkEvent(long sdkVersion, int partnerId, String nielsenId) {
            AppSdk sdk = nielsenSdk;
            String nuid = "";
            try {
                nuid = sdk.getNielsenId();
            } catch (Exception e) {
                Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "getNielsenId failed: {}", e.getMessage());
            }
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "NielSen Event: {}, {}, {} sdkID= {}", sdkVersion, partnerId, nielsenId, nuid);
        }
    }

    /**
     * Registered on the adopted session's controller. It remembers the last state so that the SDK
     * start and stop calls fire only on transitions.
     */
    public class PlaybackCallback extends MediaControllerCompat.Callback {
        /**
         * 0 equals STATE_NONE, so the first real state always counts as a change; it is reset to 0
         * when the session is destroyed.
         */
        public int playbackState = 0;

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // cdvr holds MEDIA_TYPE.LIVE; only LIVE and VOD items are measured.
            final MediaConstants.MEDIA_TYPE cdvr = MediaConstants.MEDIA_TYPE.LIVE;
            final MediaConstants.MEDIA_TYPE vod = MediaConstants.MEDIA_TYPE.VOD;
            // A repeated update with the same state skips the switch but still reaches the
            // playhead block below.
            if (playbackState != state.getState()) {
                switch (state.getState()) {
                    // Paused, stopped and error all end in stop(), but only while measurement is
                    // enabled.
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_STOPPED:
                    case PlaybackStateCompat.STATE_ERROR:
                        if (nielsenEnabled && nielsenSdk != null) {
                            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "stop()");
                            AppSdk sdk = nielsenSdk;
                            try {
                                sdk.stop();
                            } catch (Exception e) {
                                Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "stop failed: {}", e.getMessage());
                            }
                        }
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onPlaying Event received");
                        SessionModel playbackDataItem = mediaSession.sessionModel;
                        if (playbackDataItem == null) {
                            break;
                        }
                        // Other media types break before nielsenEnabled is reassigned, so it keeps
                        // its earlier value.
                        if (playbackDataItem.mediaType != cdvr && playbackDataItem.mediaType != vod) {
                            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "No Nielsen on this media type: {}",
                                playbackDataItem.mediaType);
                            break;
                        }

                        ContentData contentData = playbackDataItem.currentPlayingItem;
                        // The reported name comes from the channel for LIVE and from the VOD asset
                        // for VOD.
                        String channelName = playbackDataItem.mediaType == cdvr ? contentData.channel.name : contentData.vod.name;
                        boolean nielsenCheckRequired = false;
                        boolean nielsenCheckFound = false;
                        List<ExtendedMetaData> nielsenMetadata = null;

                        if (playbackDataItem.mediaType == cdvr) {
                            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "check extended metadata for {}",
                                "em_nielsen_chk_reqd_bsi");
                            nielsenMetadata = contentData.channel.extendedMetadata;
                        } else if (playbackDataItem.mediaType == vod) {
                            nielsenMetadata = contentData.vod.extended_metadata_attribute;
                        }

                        if (nielsenMetadata != null) {
                            // The first entry with this name and exactly one value decides. For
                            // example, ["true"] or ["TRUE"] gives true, because parseBoolean
                            // ignores case; any other single value gives false, and an entry with
                            // two values is passed over.
                            for (ExtendedMetaData metadataEntry : nielsenMetadata) {
                                if ("em_nielsen_chk_reqd_bsi".equals(metadataEntry.fieldName) &&
                                    metadataEntry.fieldValue.size() == 1) {
                                    nielsenCheckRequired = Boolean.parseBoolean(metadataEntry.fieldValue.get(0));
                                    nielsenCheckFound = true;
                                    Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                                        "nielsen check required = {}", nielsenCheckRequired);
                                    break;
                                }
                            }
                        }
                        // A missing flag leaves nielsenCheckRequired false, which turns
                        // measurement off below.
                        if (!nielsenCheckFound) {
                            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, " nielsen check not required");
                        }

                        // Recomputed on every switch into playing, so a new item can turn
                        // measurement on or off.
                        nielsenEnabled = nielsenCheckRequired;

                        if (nielsenEnabled) {
                            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onPlaying()");
                            if (nielsenSdk != null) {
                                try {
                                    // play is sent with the name and an empty mediaURL, then
                                    // loadMetadata marks the stream as content with adModel "1". A
                                    // JSONException skips whichever of these calls has not yet
                                    // run.
                                    JSONObject channelInfo = new JSONObject()
                                        .put("channelName", channelName)
                                        .put("mediaURL", "");

                                    Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "play {}", channelInfo.toString());
                                    nielsenSdk.play(channelInfo);

                                    JSONObject adMetadata = new JSONObject()
                                        .put("type", "content")
                                        .put("adModel", "1");

                                    Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "loadMetadata {}", adMetadata.toString());
                                    nielsenSdk.loadMetadata(adMetadata);
                                } catch (JSONException e) {
                                    Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "channelInfo error: {}", e.getMessage());
                                }
                            } else {
                                Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Cannot notify nielsen of play event; no sdk instance");
                            }
                        }
                        break;
                }
                // Stored after the switch so the next update in the same state is treated as a
                // repeat.
                playbackState = state.getState();
            }
            // Runs on every playing update, not only on transitions, so each position update
            // refreshes the playhead.
            if (state.getState() == PlaybackStateCompat.STATE_PLAYING && mediaSession != null && nielsenEnabled && nielsenSdk != null) {
                // Milliseconds are turned into whole seconds by integer division, e.g. 12345 gives
                // 12.
                long nielsenPlaybackTime = state.getPosition() / 1000;
                // A negative position is not reported, and neither is a LIVE item without
                // a current program.
                if (nielsenPlaybackTime >= 0) {
                    SessionModel playbackItem = mediaSession.sessionModel;
                    if (playbackItem != null) {
                        if (playbackItem.mediaType == cdvr) {
                            if (playbackItem.getCurrentProgram() != null) {
                                // For LIVE, the offset is added to the current program's
                                // start_time, e.g. 12 plus a start_time of 5000 gives 5012.
                                nielsenSdk.setPlayheadPosition(nielsenPlaybackTime + playbackItem.getCurrentProgram().start_time);
                            }
                        } else if (playbackItem.mediaType == vod) {
                            // For VOD, the position in seconds is sent as it is.
                            nielsenSdk.setPlayheadPosition(nielsenPlaybackTime);
                        }
                    }
                }
            }
        }

        /**
         * Detaches the callback from the dead controller and clears mediaSession so that the next
         * created session can be adopted. nielsenEnabled keeps its value until the next switch
         * into playing.
         */
        @Override
        public void onSessionDestroyed() {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onSessionDestroyed");
            if (mediaSession != null) {
                mediaSession.mediaController.unregisterCallback(playbackCallback);
                mediaSession = null;
                playbackState = 0;
            }
        }
    }
}
