/*
 * Abstract base for binding one playback option row. bindPlaybackOption reads a ContentData and
 * picks the title, second line, channel, rating, aspect ratio and content id according to category
 * and type: on-demand, catch-up, replayable, live programme, or individual recording. It writes
 * these to the holder and packs them into an OptionRowModel, then binds the progress bar, loads
 * the logo and hands the model to the subclass's applyOptionState. Subclasses decide whether
 * catch-up is allowed and what updateOption does, while the click listener receives this row, the
 * content and the selection flag.
 */
package app.ui.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.VideoOnDemandData;

import app.channel.model.Channel;
import app.content.util.ConfigManager;
import app.di.recording.AppComponent;
import app.env.ApiEnvironment;
import app.logo.ChannelLogoLoader;
import app.playback.policy.PlaybackClock;
import app.playback.policy.PlaybackPolicy;
import app.playback.resume.StringUtils;
import app.purchase.PurchaseChecker;
import app.util.ChannelBlackoutUtils;
import app.util.DateFormats;
import app.util.dictionary.ClientDictionary;

import java.util.Date;
import java.util.List;

/** Base class binder for episode playback options */
public abstract class PlaybackOptionRow {

    /** string dictionary */
    public final ClientDictionary stringProvider;

    /** Base constructor to obtain services used by all subclasses */
    public PlaybackOptionRow() {

        // The string dictionary is fetched from the application component once per row object and
        // reused for every bind.
        AppComponent componentImpl = AppManager.getAppComponent();
        ClientDictionary stringProvider = componentImpl.getClientDictionary();
        this.stringProvider = stringProvider;
    }

    /**
     * Instantiates a UI view for the specified episode option
     *
     * @param parent the parent container for the view
     * @return the inflated UI view
     */
    public static View inflateOptionRow(ViewGroup parent) {

        // Inflates with attachToRoot false, so the parent's layout parameters apply but the caller
        // adds the view itself.
        Context context = parent.getContext();
        Object systemService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater inflater = (LayoutInflater) systemService;
        int layout = R.layout.playback_option_overlay_row;
        View view = inflater.inflate(layout, parent, false);
        return view;
    }

    /**
     * Binds a playback option to the UI view
     *
     * @param holder the UI view holder
     * @param previouslySelected flag handed on to the click listener
     * @param episodeData the episode to bind
     */
    public void bindPlaybackOption(
            PlaybackOptionHolder holder, boolean previouslySelected, ContentData episodeData) {

        // When isPlaybackRestricted is true, the in-home button view is made invisible but keeps
        // its space; otherwise it is visible.
        boolean playbackRestricted = isPlaybackRestricted(episodeData);

        View lockView = holder.getInHomeButton();
        int visibility = playbackRestricted ? View.INVISIBLE : View.VISIBLE;
        lockView.setVisibility(visibility);

        View chevronView = holder.getStartTimeText();
        // The start-time text view is always hidden for playback options.
        chevronView.setVisibility(View.GONE);

        View rootView = holder.getContentLayout();
        final boolean finalPreselected = previouslySelected;
        final ContentData finalContent = episodeData;
        // Each bind installs a fresh listener carrying this row, the content and the flag,
        // replacing any listener from an earlier bind of the same view.
        PlaybackOptionClickListener playbackOptionClickListener = new PlaybackOptionClickListener(this, finalContent, finalPreselected);
        rootView.setOnClickListener(playbackOptionClickListener);

        String contentId = episodeData.id;
        // Every display field starts as an empty string, so a branch that does not match leaves
        // its text blank rather than null. For example, an on-demand item with no vod data shows
        // an empty title and second line, plus the not-rated text.
        String hdText = "";
        String channelName = "";
        String ratingString = "";
        String mediaAspectRatio = "";
        String line2Text = "";
        String titleText = "";
        String tagText = "";

        String contentType = episodeData.getCategory();
        // Category "vod" is tested first; every other category is handled by the content type
        // checks below.
        boolean contentCheck =  contentType.equals("vod");
        if (contentCheck) {

            VideoOnDemandData onDemandData = episodeData.vod;
            if (onDemandData != null) {
                List<String> channelNames = episodeData.networks;
                // The first listed network names the channel; without networks, the content's
                // network title is used.
                if (StringUtils.isNotEmptyList(channelNames)) {
                    String title = channelNames.get(0);
                    channelName = title;
                } else {
                    String episodeChannelName = episodeData.networkTitle;
                    channelName = episodeChannelName;
                }

                long expiration = onDemandData.expires;
                // expires is treated as seconds, and multiplying by 1000 gives the milliseconds
                // Date needs, e.g. 90 becomes 90,000.
                long expirationDateMs = 1000L * expiration;
                Date date = new Date(expirationDateMs);

                String expirationDate = DateFormats.formatDate(date);

                int vodTitle = R.string.play_option_vod_title;
                String expiring = stringProvider.getString(vodTitle);
                titleText = expiring;

                int dateFormat = R.string.expiration_date_text;
                // The {EXPIRATION_DATE} token in the localized template is replaced with the
                // formatted date.
                String expirationDateText = stringProvider.getFormatted(dateFormat,
                        ImmutableMap.of("{EXPIRATION_DATE}", expirationDate));
                line2Text = expirationDateText;

                String childProtectionRating = onDemandData.child_protection_rating;
                ratingString = childProtectionRating;
                String ratio = onDemandData.media_aspect_ratio;
                mediaAspectRatio = ratio;
            }

        } else {

            // Used only by the recording branch, to build the content id.
            String contentPrefix = "recording";
            ContentData.Type contentType1 = episodeData.type;
            ContentData.Type program = ContentData.Type.PROGRAM;
            if (contentType1 == program) {

                ProgramData programData = episodeData.program;
                String channelId = programData.channel_id;
                // A channel missing from the cache gives an empty channel name, and the
                // aspect-ratio fallback later is skipped.
                Channel channel = AppManager.instance.getChannelCache().getChannel(channelId);

                final String channelName1;
                if (channel != null) {
                    channelName1 = channel.name;
                } else {
                    channelName1 = "";
                }

                channelName = channelName1;
                // The checks run in order: catch-up first, then replayable when the subclass
                // allows catch-up, then live. A programme matching none of them keeps an empty
                // title and second line.
                if (episodeData.isCatchup()) {

                    long endTime = programData.end_time;
                    long catchupDuration = programData.catchup_duration;
                    long duration = catchupDuration;
                    // The catch-up window ends catchup_duration after the programme ends. For
                    // example, end_time 1,000 and duration 600 give 1,600 seconds, or 1,600,000
                    // ms.
                    long endTimeWithDuration = endTime + duration;
                    long timestampMs = endTimeWithDuration * 1000L;
                    Date expirationDate = new Date(timestampMs);

                    String expirationDateText = DateFormats.formatDate(expirationDate);

                    titleText = stringProvider.getString(R.string.play_option_catchup_title);

                    int dateFormat = R.string.expiration_date_text;
                    String dateText = stringProvider.getFormatted(dateFormat,
                            ImmutableMap.of("{EXPIRATION_DATE}", expirationDateText));
                    line2Text = dateText;
                } else if (episodeData.isReplayable() && isCatchupAllowed()) {
                    // Replayable content shows only the time of day of the end returned by
                    // PlaybackClock, in 12-hour h:mm a format, after converting seconds to
                    // milliseconds.
                    String dateFormat = "h:mm a";
                    long endSeconds = PlaybackClock.getEndSeconds(programData);
                    long timeframe = endSeconds * 1000L;
                    String timeText = ApiEnvironment.formatTime(dateFormat, timeframe);

                    titleText = stringProvider.getString(R.string.play_option_catchup_title);

                    String format2 = stringProvider.getFormatted(R.string.expiration_date_text,
                            ImmutableMap.of("{EXPIRATION_DATE}", timeText));
                    line2Text = format2;
                } else if (episodeData.isLive()) {

                    long endTime2 = programData.end_time;
                    long now = ApiEnvironment.now();
                    long timeLeft = endTime2 - now;
                    // Remaining time is end minus now, divided by 60 with integer division. So
                    // 1,530 seconds shows 25, and anything under 60 shows 0.
                    long minutesLeft = timeLeft / 60L;
                    String minutesLeftText = String.valueOf(minutesLeft);

                    int stringId2 = R.string.play_option_in_progress_program_title;
                    String playOptionInProgressProgramTitle = stringProvider.getString(stringId2);
                    titleText = playOptionInProgressProgramTitle;
                    int minutesText = R.string.minutes_left_text;
                    String minutesFormatted = stringProvider.getFormatted(minutesText,
                            ImmutableMap.of("{MINUTES_REMAINING}", minutesLeftText));
                    line2Text = minutesFormatted;
                }

                String childProtectionRating2 = programData.child_protection_rating;
                ratingString = childProtectionRating2;
                String ratio2 = programData.media_aspect_ratio;
                mediaAspectRatio = ratio2;
                boolean empty = StringUtils.isEmpty(mediaAspectRatio);
                // A programme without its own aspect ratio falls back to its channel's value when
                // the channel is known.
                if (empty && channel != null) {
                    mediaAspectRatio = channel.mediaAspectRatio;
                }

            } else if (contentType1 == ContentData.Type.INDIVIDUAL_RECORDING) {

                Recording recordingData = episodeData.recording;
                String channelId2 = recordingData.channel_id;
                Channel channel2 = AppManager.instance.getChannelCache().getChannel(channelId2);
                if (channel2 != null) {
                    channelName = channel2.name;
                } else {
                    channelName = "";
                }

                RecordingUtils utils = RecordingUtils.INSTANCE;
                // Completed recordings get the completed title. In-progress ones get the
                // in-progress title and a by-profile line. A recording that is neither leaves both
                // texts empty.
                boolean isCompleted = utils.isCompleted(episodeData);
                int channelNameFormat = R.string.play_option_completed_recording_title;
                if (!isCompleted) {
                    if (utils.isInProgress(episodeData)) {
                        String inProgressRecordingFormatted = stringProvider.getFormatted(
                                R.string.play_option_in_progress_recording_title,
                                ImmutableMap.of("{CHANNEL_NAME}", channelName));
                        titleText = inProgressRecordingFormatted;
                        int byProfileNameText = R.string.by_profile_name_text;
                        String byProfileName = stringProvider.getFormatted(byProfileNameText,
                                ImmutableMap.of("{PROFILE_NAME}", utils.getProfileName(episodeData)));
                        line2Text = byProfileName;
                    }
                } else {

                    String inProgressRecordingFormatted2 = stringProvider.getFormatted(channelNameFormat,
                            ImmutableMap.of("{CHANNEL_NAME}", channelName));
                    titleText = inProgressRecordingFormatted2;
                    long expiry = recordingData.expiry_time;
                    // An expiry time of 0 is treated as no expiry, and the second line then names
                    // the recording profile instead of an expiration text.
                    boolean missingExpiration = expiry == 0L;
                    if (!missingExpiration) {

                        String text = TokenTranslationMaps.resolve("recording_expiration_time", episodeData);
                        line2Text = text;
                        // Expiry seconds become milliseconds for daysUntil. Fewer than 3 days,
                        // i.e. 0, 1 or 2, counts as urgent.
                        long millis = recordingData.expiry_time * 1000L;
                        long days = ApiEnvironment.daysUntil(millis);
                        long highlightThreshold = 3L;
                        boolean urgent = days < highlightThreshold;

                        if (urgent) {
                            TextView textView = holder.getSubtitleView();
                            Context expiringSoon = textView.getContext();
                            int expiringSoonText = R.color.highlight;
                            // An urgent expiration colours the subtitle with the highlight colour
                            // and tags the subtitle view with Boolean.TRUE.
                            int color = ChannelBlackoutUtils.getColor(expiringSoon, expiringSoonText);
                            TextView subtitleView2 = holder.getSubtitleView();
                            subtitleView2.setTextColor(color);

                            TextView subtitleView3 = holder.getSubtitleView();
                            Boolean attentionGrabber = Boolean.TRUE;
                            subtitleView3.setTag(attentionGrabber);
                        }

                    } else {

                        int byProfileNameText2 = R.string.by_profile_name_text;
                        String byProfileName2 = stringProvider.getFormatted(byProfileNameText2,
                                ImmutableMap.of("{PROFILE_NAME}", utils.getProfileName(episodeData)));
                        line2Text = byProfileName2;
                    }

                    // When the recording has a status tag, the discontinuity text view is shown
                    // and its current text is copied into the model's tag text; otherwise tagText
                    // stays empty.
                    boolean catchupAvailable = utils.hasStatusTag(recordingData);
                    if (catchupAvailable) {

                        View tagView = holder.getDiscontinuityText();
                        tagView.setVisibility(View.VISIBLE);

                        TextView tagView2 = holder.getDiscontinuityText();
                        String catchUpText = tagView2.getText().toString();
                        tagText = catchUpText;
                    }
                }

                String childProtectionRating3 = recordingData.child_protection_rating;
                ratingString = childProtectionRating3;
                String ratio3 = recordingData.media_aspect_ratio;
                mediaAspectRatio = ratio3;
                boolean empty2 = StringUtils.isEmpty(mediaAspectRatio);
                if (empty2 && channel2 != null) {
                    mediaAspectRatio = channel2.mediaAspectRatio;
                }

                String programId = recordingData.program_id;
                // For recordings, the content id becomes the "recording" prefix joined with the
                // programme id through StringUtils.concat, instead of the content's own id.
                contentId = StringUtils.concat(contentPrefix, programId);

            }

        }

        TextView titleView = holder.title();
        titleView.setText(titleText);

        TextView subtitleView = holder.getSubtitleView();
        subtitleView.setText(line2Text);

        // When the rating is empty, the localized not-rated text is shown and also stored in the
        // model.
        boolean ratingEmpty = StringUtils.isNotEmpty(ratingString);
        if (!ratingEmpty) {

            int notRatedText = R.string.not_rated_text;
            String notRatedString = stringProvider.getString(notRatedText);
            ratingString = notRatedString;
        }

        TextView ratingView = holder.getRatingIndicator();
        ratingView.setText(ratingString);

        ConfigManager configManager = ConfigManager.getInstance();
        boolean videoQualityTag = configManager.getBoolean("show_video_quality_tag");
        String aspectRatio16By9 = "16x9";
        // The HD tag needs both the show_video_quality_tag config flag and an aspect ratio exactly
        // equal to "16x9". The comparison is case-sensitive, and a null ratio gives false.
        boolean aspectRatio = aspectRatio16By9.equals(mediaAspectRatio);

        if (videoQualityTag && aspectRatio) {

            View hdTagView = holder.getQualityIndicator();
            hdTagView.setVisibility(View.VISIBLE);
            ClientDictionary dictionary = ClientDictionary.getInstance();
            int accessibilityHd = R.string.accessibility_hd;
            String accessibilityHdString = dictionary.getString(accessibilityHd);
            // The HD accessibility text goes into the model only when the tag is shown; otherwise
            // hdText stays empty.
            hdText = accessibilityHdString;
        } else {
            View hdTagView2 = holder.getQualityIndicator();
            int alpha4 = View.INVISIBLE;
            // INVISIBLE rather than GONE keeps the tag's space in the row layout.
            hdTagView2.setVisibility(alpha4);
        }

        // The model takes the same restriction result used for the in-home button, plus whether
        // PurchaseChecker finds the content purchasable.
        boolean restricted = isPlaybackRestricted(episodeData);
        boolean purchasable = PurchaseChecker.isPurchasable(episodeData);
        OptionRowModel optionRowModel = new OptionRowModel(restricted, purchasable, titleText, line2Text,
                hdText, channelName, tagText, ratingString, contentId);

        bindProgressBar(holder, episodeData);
        ImageView logoView = holder.getAssetLogo();
        int rowHeight = 0;
        int rowWidth = 0;
        int casesSelector = 12;
        ChannelLogoLoader.loadContentLogo(episodeData, logoView);

        // Runs after the texts, progress bar and logo are set, so the subclass can adjust any of
        // them from the model.
        applyOptionState(holder, optionRowModel);

        boolean usesDpad = AppManager.instance.getDevice().usesDpad();
        // Without a D-pad, the root layout gets the model's contentDescription for accessibility
        // services.
        if (!usesDpad) {
            View view = holder.getContentLayout();
            String accDisplayName = optionRowModel.contentDescription;
            view.setContentDescription(accDisplayName);
        }
    }

    /**
     * Binds the progress bar.
     *
     * @param holder UI view holder
     * @param data episode to bind
     */
    public void bindProgressBar(PlaybackOptionHolder holder, ContentData data) {

        // getProgress yields [progress, max]; e.g. [300, 1200] shows the bar a quarter full. A
        // progress of 0 or less hides the bar.
        int[] progressRange = ChannelBlackoutUtils.getProgress(data);
        int progress = progressRange[0];
        int max = progressRange[1];

        boolean isResumeable = progress > 0;
        if (isResumeable) {

            ProgressBar progressBar = holder.getProgressBar();
            progressBar.setVisibility(View.VISIBLE);

            ProgressBar progressBar2 = holder.getProgressBar();
            progressBar2.setMax(max);

            ProgressBar progressBar3 = holder.getProgressBar();
            progressBar3.setProgress(progress);
        } else {

            ProgressBar progressBar = holder.getProgressBar();
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Indicates whether the user is in home or the episode is available for playback.
     *
     * @param episodeData the episode to check
     * @return true, if either condition holds
     */
    public final boolean isPlaybackRestricted(ContentData episodeData) {

        AppComponent componentImpl = AppManager.getAppComponent();

        boolean isLiveHomeUser = componentImpl.profileManager().isUserInHome();

        // Returns true when the profile manager reports the user in home or PlaybackPolicy reports
        // the content available. bindPlaybackOption uses this result both to hide the in-home
        // button and to fill the model's restricted flag.
        return isLiveHomeUser || PlaybackPolicy.isAvailableForPlayback(episodeData);
    }

    /**
     * Applies the option model to the provided view holder
     *
     * @param holder the target UI view holder
     * @param model the option model
     */
    public abstract void applyOptionState(PlaybackOptionHolder holder, OptionRowModel model);

    /**
     * Indicates whether catchup options are permitted
     *
     * @return true, if catchup playback is permitted
     */
    public abstract boolean isCatchupAllowed();

    /**
     * Handles the playback option of the given content
     *
     * @param data the content of the option
     * @param previousSelection the flag bound with the option
     */
    public abstract void updateOption(ContentData data, boolean previousSelection);
}
