package app.playback.policy;

import android.net.Uri;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.VideoOnDemandData;

import app.playback.resume.StringUtils;
import app.content.util.ConfigManager;
import app.content.util.ContentUtils;
import app.channel.model.Channel;
import app.channel.model.ChannelRepository;
import app.config.overrides.ConfigOverrides;
import app.tv.client.core.platform.content.ContentComponent;
import app.deeplink.DeepLinks;
import app.tv.client.core.platform.playback.request.PlaybackRequest;
import app.purchase.PurchaseChecker;
import app.env.ApiEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import kotlin.collections.EmptyList;

/**
 * Decides whether content may be played by the current user at the current location (in home or out of home).
 */
public final class PlaybackPolicy {

    public static final PlaybackFilter OUT_OF_HOME_WITH_RECORDINGS = new PlaybackFilter(false, true);
    public static final PlaybackFilter HOME_WITH_RECORDINGS = new PlaybackFilter(true, true);

    public static final PlaybackFilter OUT_OF_HOME = new PlaybackFilter(false, false);
    public static final PlaybackFilter HOME = new PlaybackFilter(true, false);

    public static class PlaybackFilter {
        public boolean homeMode;
        public boolean includeRecordings;

        public PlaybackFilter(boolean homeMode, boolean includeRecordings) {
            this.homeMode = homeMode;
            this.includeRecordings = includeRecordings;
        }

        /**
         * Checks whether the provided {@code item} can be played under this filter. Shared refs are playable when
         * they have at least one playable child.
         *
         * @param item A content item.
         * @return {@code true} if {@code item} can be played now, {@code false} otherwise.
         */
        public boolean canPlayItem(ContentData item) {
            // Shared refs are playable through their children, so they never reach canPlayByType;
            // every other ref type is checked by type alone.
            return "shared_ref".equalsIgnoreCase(item.refType) ? canPlaySharedRef(item, false) : canPlayByType(item);
        }

        /**
         * Same as {@link #canPlayItem}, but additionally requires the item to pass the purchase check.
         *
         * @param item A content item.
         * @return {@code true} if {@code item} can be played now and passes the purchase check, {@code false} otherwise.
         */
        public boolean canPlayStrict(ContentData item) {
            // The strict flag goes down to the children, so each child must pass the purchase
            // check, not the shared ref itself.
            if ("shared_ref".equalsIgnoreCase(item.refType)) {
                return canPlaySharedRef(item, true);
            }

            return canPlayByType(item)
                    && PurchaseChecker.isPurchasable(item);
        }

        /**
         * Checks whether a recording can be played. Outside of home mode the recording must also be eligible for
         * out-of-home playback.
         *
         * @param recording A recording. Cannot be null.
         * @param program A program data object. Can be null.
         *
         * @return <code>true</code> if the recording can be played. <code>false</code>, otherwise.
         */
        public final boolean canPlayRecording(Recording recording, ProgramData program) {
            // In home mode the out-of-home eligibility check is skipped; the recording must still
            // pass RecordingUtils.isPlayable in both modes.
            if (!homeMode) {
                if (!isRecordingPlayable(recording, program)) {
                    return false; // Not home. Not OOH eligible to be played.
                }
            }
            return RecordingUtils.INSTANCE.isPlayable(recording);
        }

        /**
         * Retrieves the playable recording of this program.
         *
         * @param program A JSON-parsed program data object. Cannot be <code>null</code>.
         *
         * @return A playable recording, or <code>null</code> if there is none.
         */
        public final Recording findActiveRecording(ProgramData program) {
            RecordingUtils utils = RecordingUtils.INSTANCE;
            Recording recording = utils.getRecordingForProgram(program.id);
            // The recording is tested with isPlayable here, and canPlayRecording tests it again,
            // so out-of-home eligibility is only checked on playable recordings.
            recording = (recording != null && utils.isPlayable(recording)) ? recording : null;

            return (recording != null && canPlayRecording(recording, program)) ? recording : null;
        }

        /**
         * A program must be live or replayable in any mode; out of home it must also pass
         * isAvailableForPlayback, which requires a live program on a playable channel.
         */
        public final boolean canPlayProgram(ContentData program) {
            // Do program-specific checks
            if (!program.isLive() && !program.isReplayable()) {
                return false;
            }

            return (homeMode) || isAvailableForPlayback(program);
        }

        /**
         * Checks playability by the content's ref type.
         *
         * @param content A content.
         *
         * @return <code>true</code> if playable. <code>false</code>, otherwise.
         */
        public final boolean canPlayByType(ContentData content) {
            boolean playable = false;

            // Switching on refType throws NullPointerException when refType is null; unknown ref
            // types fall through to content.isPlayable().
            switch (content.refType) {
                case "program":
                    if (includeRecordings) {
                        ProgramData program = content.program;
                        // The asset check lets a program through with a null program;
                        // findActiveRecording is then skipped.
                        if (program != null || content.asset != null) {
                            playable = (canPlayProgram(content) || (program != null && findActiveRecording(program) != null));
                        }
                    } else {
                        playable = canPlayProgram(content);
                    }

                    break;
                case "vod":
                    // VOD ignores the item itself and depends only on the mode and the out-of-home
                    // VOD setting.
                    playable = isVodPlayable(homeMode);

                    break;
                case "channel":
                    Channel channel = content.channel;
                    if (channel != null) {
                        playable = isChannelPlayable(channel);
                    }

                    break;
                case "recording":
                    // The recording is looked up by content id; when the manager has none the item
                    // is not playable, even if content.recording is set.
                    Recording record = RecordingManager.instance.getRecording(content.id);
                    if (record != null) {
                        playable = canPlayRecording(record, content.program); // fallback
                    }

                    break;
                default:
                    playable = content.isPlayable();
            }

            return playable;
        }

        public final boolean canPlaySharedRef(ContentData contentData, boolean strict) {
            // Ordinals of ContentData.Type: 8 is handled, 9 is rejected as unsupported.
            switch (contentData.type.ordinal()) {
                case 8:
                    // A shared ref is playable when at least one child or recording passes the
                    // filter; an empty result means not playable.
                    return StringUtils.hasItems(filterPlayable(contentData, strict));
                case 9:
                    throw new IllegalArgumentException(
                            "NOT IMPLEMENTED. Shared Ref Search hits are not properly supported.");
                default:
                    throw new IllegalArgumentException("Content is not of ref_type = shared_ref");
            }
        }

        public List<ContentData> filterPlayable(ContentData contentData, boolean strict) {
            if (contentData == null || ContentData.Type.SHARED_REF != contentData.type) {
                throw new IllegalArgumentException("Content is not of type SHARED_REF." + contentData);
            }

            // The children are copied so that recordings can be appended without changing the
            // content's own child list.
            List<ContentData> copyList = new ArrayList<>(contentData.getChildren());

            if (includeRecordings) {
                // Adds the playable recordings that belong to this shared ref.
                String sharedRefId = contentData.getSharedRefId();
                Collection recordings;

                // With no shared ref id, or no recording ids, no recordings are added and only the
                // children are filtered.
                if (StringUtils.isNullOrEmpty(sharedRefId)) {
                    recordings = EmptyList.INSTANCE;
                } else {
                    List<String> recordingIds = RecordingManager.instance.getRecordingIds(sharedRefId);

                    if (StringUtils.isEmpty(recordingIds)) {
                        recordings = EmptyList.INSTANCE;
                    } else {
                        LinkedList<ContentData> sharedRecordings = new LinkedList<>();

                        if (recordingIds != null) {
                            for (String recordingId : recordingIds) {
                                Recording recording = RecordingManager.instance.getRecording(recordingId);
                                // Recordings the manager does not know, or that are not playable,
                                // are dropped before conversion to content.
                                if (recording != null && RecordingUtils.INSTANCE.isPlayable(recording)) {
                                    sharedRecordings.add(ContentUtils.toContentData(recording));
                                }
                            }
                        }

                        recordings = sharedRecordings;
                    }
                }

                copyList.addAll(recordings);
            }

            // When there are no children and no recordings, an empty immutable list is returned,
            // so callers must not add to it.
            if (StringUtils.isEmpty(copyList)) {
                return Collections.emptyList();
            }

            List<ContentData> filteredList = new ArrayList<>();

            for (ContentData child : copyList) {
                // The content filter runs first and the purchase check second; both apply before
                // any type-specific check.
                if (AppManager.appComponent.getContentFilter().isFiltered(child)) {
                    continue;
                }

                if (strict && !PurchaseChecker.isPurchasable(child)) {
                    continue;
                }

                // Handles programs specifically.
                if ("program".equalsIgnoreCase(child.refType)) {
                    if (canPlayProgram(child)) {
                        filteredList.add(child);
                    }

                    continue;
                }

                // Handles recordings specifically.
                if ("recording".equalsIgnoreCase(child.refType)) {
                    // This uses child.recording rather than a manager lookup, so a converted
                    // recording is judged by the object it carries.
                    if (canPlayRecording(child.recording, child.program)) {
                        filteredList.add(child);
                    }

                    continue;
                }

                // Of the remaining items, only playable VOD is kept.
                if ("vod".equalsIgnoreCase(child.refType)) {
                    if (canPlayByType(child)) {
                        filteredList.add(child);
                    }
                }
            }

            return filteredList;
        }

        public List<Recording> getRecordings(List<String> recordingIds) {
            if (StringUtils.isEmpty(recordingIds)) {
                return Collections.emptyList();
            }

            ArrayList<Recording> recordings = new ArrayList<>();

            for (String recordingId : recordingIds) {
                // The recordings are checked without program data, so out of home they fall back
                // to the channel's out-of-home flag.
                Recording recording = RecordingUtils.INSTANCE.getRecording(recordingId);
                if (recording != null) {
                    if (canPlayRecording(recording, null)) {
                        recordings.add(recording);
                    }
                }
            }

            return recordings;
        }

        /**
         * Checks whether a program that cannot be played itself has a playable recording to fall back on.
         *
         * @param program A content of type program.
         *
         * @return <code>true</code> if fallback is allowed. <code>false</code> otherwise.
         */
        public boolean hasRecordingFallback(ContentData program) {
            ProgramData data = program.program;
            // This is true only when the program itself cannot be played but a playable, eligible
            // recording exists.
            return (data != null && !canPlayProgram(program) && (findActiveRecording(data) != null));
        }
    }

    /**
     * Returns the playable children of a shared ref, including its recordings.
     *
     * @param data A content of type shared ref.
     */
    public static List<ContentData> getPlayableChildren(ContentData data) {
        // Home mode is used whatever the user's location, so out-of-home rules are not applied to
        // these children.
        return HOME_WITH_RECORDINGS.filterPlayable(data, false);
    }

    /**
     * Builds the deep link playback URI for the requested content.
     *
     * @param request The content, seek position and channel handling to use.
     */
    public static Uri getPlaybackUri(PlaybackRequest request) {
        final MediaConstants.MEDIA_TYPE VOD = MediaConstants.MEDIA_TYPE.VOD;
        final MediaConstants.MEDIA_TYPE LIVE = MediaConstants.MEDIA_TYPE.LIVE;

        ContentData content = request.content;
        long seekPosition = request.position;

        // A VOD with neither vod nor asset data falls through to the final exception.
        if (content.isVod()) {
            if (content.vod != null) {
                String deepLinkURL = DeepLinks.getPlaybackUrl(VOD, content.id, seekPosition);

                return Uri.parse(deepLinkURL);
            }

            if (content.asset != null) {
                String deepLinkURL = DeepLinks.getPlaybackUrl(VOD, content.id, seekPosition);

                return Uri.parse(deepLinkURL);
            }
        } else {
            ContentData.Type refType = content.type;

            if (refType == ContentData.Type.CHANNEL) {
                // A channel deep link always starts at the live edge (-1), whatever seek position
                // was requested.
                String deeplinkURL = DeepLinks.getPlaybackUrl(LIVE, content.channel.id, -1L);

                return Uri.parse(deeplinkURL);
            }

            if (refType == ContentData.Type.PROGRAM) {
                ProgramData program = content.program;
                long now = ApiEnvironment.now();

                // ignoreChannel makes a live program go to the catchup or start-over branch
                // instead of the channel.
                if (content.isLive() && !request.ignoreChannel) {
                    String channelId = content.getChannelId();
                    Channel channel = AppManager.getModels().channels().getChannel(channelId);

                    if (channel == null) {
                        // The message reads program.channel_id, so it throws NullPointerException
                        // when the content has no program data.
                        String msg = "Could not find channel id " + program.channel_id;

                        throw new IllegalArgumentException(msg);
                    }

                    String deeplinkURL = DeepLinks.getPlaybackUrl(LIVE, channel.id, -1L);

                    return Uri.parse(deeplinkURL);
                } else if ((content.isCatchup() || content.isStartOver()) && (content.getStartTime() <= now)) {
                    String deepLinkPlaybackURL = DeepLinks.buildPlaybackUrl(MediaConstants.MEDIA_TYPE.RECORDING, content.id, seekPosition, true);

                    return Uri.parse(deepLinkPlaybackURL);
                }
            } else if (refType == ContentData.Type.SERIES) {
                throw new IllegalArgumentException("UNSUPPORTED. Cannot play a Series");
            } else if (refType == ContentData.Type.INDIVIDUAL_RECORDING) {
                String contentId = content.id;

                String deepLinkURL = DeepLinks.getPlaybackUrl(MediaConstants.MEDIA_TYPE.RECORDING, contentId, seekPosition);

                return Uri.parse(deepLinkURL);
            }
        }

        throw new IllegalArgumentException("Playback URI creation failed for content: " + content);
    }

    /**
     * This method will determine whether an item can be played at the current user location, without recordings.
     * The criteria are based on
     * <li>a user condition (in-home/ooh)</li>
     * <li>content type</li>
     * <li>content out-of-home eligibility criteria</li>
     *
     * @param content A content / program / recording.
     *
     * @return <code>true</code> if the {@code content} can be played. <code>false</code> otherwise.
     */
    public static boolean isPlayableOutOfHome(ContentData content) {
        // Recordings are left out: a program counts only when it is live or replayable.
        return (isUserInHome() ? HOME : OUT_OF_HOME).canPlayItem(content);
    }

    public static boolean canPlay(ContentData data) {
        PlaybackFilter playbackFilter = (isUserInHome()) ? HOME_WITH_RECORDINGS : OUT_OF_HOME_WITH_RECORDINGS;

        return playbackFilter.canPlayItem(data);
    }

    /**
     * This method will determine whether this {@code channelId} can be played out of home.
     *
     * @param channelId A channel id.
     *
     * @return <code>true</code> if out of home playable. <code>false</code>, otherwise.
     */
    public static boolean isChannelPlayableOutOfHome(String channelId) {
        ChannelRepository channelRepository = AppManager.getModels().channels();
        // The channel list is refreshed before the lookup, on every call.
        channelRepository.loader.load();

        Channel channel = channelRepository.getChannel(channelId, EpgDmaManager.EpgDmaMode.Default);
        // A channel that is not found, or that has no flag set, counts as playable; only a flag
        // set to something other than "enabled" blocks it.
        boolean playable = true; // Playable when the channel is not found.

        if (channel != null) {
            String ss = ContentUtils.findExtendedField("em_out_of_home_ndvr_playback_ssmi", channel.extendedMetadata);

            // Without <em_out_of_home_ndvr_playback_ssmi> the channel stays playable.
            playable = (ss != null) ? "enabled".equalsIgnoreCase(ss) : true;
        }

        return playable;
    }

    /**
     * Checks whether the content can be played now.
     *
     * @return <code>true</code> if playable. <code>false</code>, otherwise.
     *
     * @deprecated
     */
    @Deprecated
    public static boolean isPlayableNow(ContentData data) {
        if (data == null) {
            return false;
        }

        ContentComponent component = AppManager.appComponent.getContentComponent();
        ContentData.Type type = data.type;

        if (type == ContentData.Type.CHANNEL) {
            // Channels always return true here after the location check; isChannelPlayable holds
            // the real channel rule.
            component.applyDynamicLocationCheck();
            return true;
        } else if (type == ContentData.Type.PROGRAM) {
            String channelId = data.getChannelId();

            if (StringUtils.isNotEmpty(channelId)) {
                // The looked-up channel is not used.
                AppManager.getModels().channels().getChannel(channelId);
            }

            component.applyDynamicLocationCheck();
            return data.isLive();
        } else if (type == ContentData.Type.VOD) {
            return isVodPlayableNow();
        }

        return true;
    }

    /**
     * Checks whether the content, or any child of a shared ref, holds a program that is playable out of home.
     *
     * @param content
     *
     * @return
     */
    public static boolean hasPlayableContent(ContentData content) {
        final String type_Program = "program";
        final String type_sharedRef = "shared_ref";

        if (content != null && content.isValid()) {
            String refType = content.refType;

            switch (refType) {
                case type_sharedRef:
                    // Recursion goes through nested shared refs; the first child with a playable
                    // program ends the search.
                    for (ContentData children : new ArrayList<ContentData>(content.getChildren())) {
                        if (hasPlayableContent(children)) {
                            return true;
                        }
                    }

                    break;
                case type_Program:
                    return isProgramPlayableOutOfHome(content.program);
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Checks whether a recording can be played out of home.
     */
    public static boolean isRecordingPlayable(Recording recording, ProgramData data) {
        boolean playable = false;

        // With out-of-home recording playback disabled, no recording is eligible, whatever its
        // metadata.
        if (isRecordingsOutOfHomeEnabled()) {
            if (data != null) {
                playable = isProgramPlayableOutOfHome(data);
            } else {
                // Without program data, fall back to the channel's out-of-home flag.
                playable = isChannelPlayableOutOfHome(recording.channel_id);
            }
        }

        return playable;
    }

    public static boolean isChannelPlayable(Channel channel) {
        if (channel == null) {
            return false;
        }

        ContentComponent contentComponent = AppManager.appComponent.getContentComponent();
        boolean playable = false;

        // The location check runs before isUserInHome reads the in-home state.
        contentComponent.applyDynamicLocationCheck();

        playable = isUserInHome() || channel.outOfHomeAvailable;

        return playable;
    }

    /**
     * <code>false</code> if content <code>data</code> is <code>null</code>.
     * Channels and programs need a playable {@link Channel channel}; programs must also be live.
     * Recordings are checked for out-of-home playback, VOD against the out-of-home VOD setting.
     * Other types are not available.
     *
     * @param data
     *
     * @return
     */
    public static boolean isAvailableForPlayback(ContentData data) {
        if (data == null) {
            return false;
        }

        String channelId;
        ContentData.Type refType = data.type;

        if (refType == ContentData.Type.CHANNEL) {
            return isChannelPlayable(data.channel);               // check
        } else if (refType == ContentData.Type.PROGRAM) {
            channelId = data.getChannelId();
            Channel channel = null;

            if (StringUtils.isNotEmpty(channelId)) {
                channel = AppManager.getModels().channels().getChannel(channelId);
            }

            return isChannelPlayable(channel) && data.isLive();
        } else if (refType == ContentData.Type.INDIVIDUAL_RECORDING) {
            // Native recordings depend only on their channel's out-of-home flag; a missing channel
            // makes them unavailable.
            if (data.nativeRecording) {
                Channel channel = null;
                channelId = data.recording.channel_id;

                if (StringUtils.isNotEmpty(channelId)) {
                    channel = AppManager.getModels().channels().getChannel(channelId);
                }

                return (channel != null && channel.outOfHomeAvailable);
            }

            return isRecordingPlayable(data.recording, data.program);
        } else if (refType == ContentData.Type.VOD) {
            return isVodPlayableNow();
        }

        return false;
    }

    public static boolean isChannelAllowedFor(Channel channel, String channelCode, String setID) {
        // An empty list of allowed regions means no restriction.
        List<String> regions = channel.getAllowedRegions();

        if (StringUtils.isEmpty(regions)) {
            return true;
        }

        // setID must always be in the list; channelCode must also be there only when the channel
        // has a region restriction.
        return regions.contains(setID) &&
                ((channel.hasRegionRestriction() && regions.contains(channelCode)) || !channel.hasRegionRestriction());
    }

    /**
     * Checks whether the supplied <code>data</code> is playable at the current time, with recording fallback,
     * regardless of the user location.
     *
     * @param data The data to be checked
     *
     * @return True if the data is playable now.
     *
     * @see #isPlayableNow(ContentData)
     */
    public static boolean isPlayableWithRecordings(ContentData data) {
        ContentComponent contentComponent = AppManager.appComponent.getContentComponent();
        AppManager.appComponent.getContentFilter();

        // The location check runs first, but the result comes from the home filter, so the user's
        // location does not affect it.
        contentComponent.applyDynamicLocationCheck();

        return HOME_WITH_RECORDINGS.canPlayItem(data);
    }

    /**
     * @param data A program.
     *
     * @return <code>true</code> when this program has an associated recording and is enabled for out-of-home playback.
     */
    public static boolean isProgramPlayableOutOfHome(ProgramData data) {
        RecordingUtils utils = RecordingUtils.INSTANCE;
        // A program counts as having a recording when one exists or is scheduled; without either
        // it is never playable out of home.
        boolean hasRecording = (utils.getRecordingForProgram(data.id) != null);

        if (!hasRecording) {
            hasRecording = utils.isRecordingScheduled(data);
        }

        if (!hasRecording) {
            return false;
        } else {
            String ss = ContentUtils.findExtendedField("em_out_of_home_ndvr_playback_ssmi", data.extended_metadata_attribute);
            // The program's own flag wins; when it is missing, the channel's flag decides.
            return (ss != null) ? "enabled".equalsIgnoreCase(ss) : isChannelPlayableOutOfHome(data.channel_id);
        }
    }

    public static boolean isPlayableAnywhere() {
        return isUserInHome() || isRecordingsOutOfHomeEnabled();
    }

    /**
     * Checks whether recordings may be played out of home.
     *
     * @return
     */
    public static boolean isRecordingsOutOfHomeEnabled() {
        // When the override is on, the preference flag is set before the config read, so the read
        // returns the overridden value.
        if (ConfigOverrides.RecordingAndVideo.isRecordingOohOverride()) {
            ConfigOverrides.setFlag(R.string.pref_enable_play_recordings_ooh);
        }

        return ConfigManager.getInstance().isEnabled("enable_play_recordings_ooh");
    }

    /**
     * Checks whether the user is in home
     */
    public static boolean isUserInHome() {
        return ProfileManager.getInstance().isUserInHome();
    }

    /**
     * Checks whether the supplied {@code data} is daiEnabled
     *
     * @return True if the content is dai enabled
     */
    public static boolean isDaiEnabled(final VideoOnDemandData data) {
        final String daiEnabledBsi = "em_is_dai_enabled_bsi";
        final String daiEnabledValue =
                ContentUtils.findExtendedField(daiEnabledBsi, data.extended_metadata_attribute);

        // A missing field means not DAI enabled; any value other than "true", ignoring case, also
        // gives false.
        if (daiEnabledValue != null) {
            return Boolean.parseBoolean(daiEnabledValue);
        }

        return false;
    }

    /**
     * Checks whether VOD is playable at the moment.
     * Out of home, VOD is only playable when the out-of-home VOD setting is enabled.
     *
     * @return True if VOD is playable
     */
    public static boolean isVodPlayable(boolean inHome) {
        if (!inHome) {
            // The override is applied before the config is read, for the same reason as the
            // recordings setting.
            if (ConfigOverrides.RecordingAndVideo.isVodOohOverride()) {
                ConfigOverrides.setFlag(R.string.pref_enable_play_vod_ooh);
            }

            if (!ConfigManager.getInstance().isEnabled("enable_play_vod_ooh")) {
                return false;
            }
        }

        return true;
    }

    public static boolean isVodPlayableNow() {
        return isVodPlayable(isUserInHome());
    }
}
