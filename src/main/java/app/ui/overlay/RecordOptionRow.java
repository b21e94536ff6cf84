/*
 * Abstract base for binding a record-option row for a programme. bindRecordOption looks up the
 * channel, builds a title and subtitle for a live or upcoming programme, and sets the HD tag and
 * rating. It wraps these texts in an OptionRowModel with restricted false and an empty tag, then
 * lets the subclass apply it through applyRecordState. On devices without a D-pad, the model's
 * contentDescription labels the root view. The content must carry program data, because its
 * channel id is read first.
 */
package app.ui.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.rest.data.ProgramData;

import app.channel.model.Channel;
import app.content.util.ConfigManager;
import app.di.recording.AppComponent;
import app.env.ApiEnvironment;
import app.logo.ChannelLogoLoader;
import app.playback.resume.StringUtils;
import app.purchase.PurchaseChecker;
import app.ui.overlay.RecordOptionHolder;
import app.util.DateFormats;
import app.util.dictionary.ClientDictionary;

/**
 * Binds the recording option row UI
 */
public abstract class RecordOptionRow {

    /** string dictionary */
    public final ClientDictionary stringProvider;

    /** Base constructor */
    public RecordOptionRow() {
        super();

        // The dictionary is fetched from the application component once per row object.
        AppComponent componentImpl = AppManager.getAppComponent();
        ClientDictionary clientDictionary = componentImpl.getClientDictionary();
        stringProvider = clientDictionary;
    }


    /**
     * Instantiates a UI view for the specified recording option
     *
     * @param parent parent container for the view
     * @return inflated view for the recording option
     */
    public static View inflateRecordOption(ViewGroup parent) {

        Context context = parent.getContext();
        Object systemService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater layoutInflater = (LayoutInflater) systemService;
        // Inflated with attachToRoot false, so the parent supplies layout parameters but the
        // caller adds the view.
        int layout = R.layout.record_asset_option;
        View view = layoutInflater.inflate(layout, parent, false);
        return view;
    }

    /**
     * Binds the provided recording option to the UI view holder
     *
     * @param holder target UI view holder
     * @param model recording option model
     */
    public void bindRecordOption(RecordOptionHolder holder, ContentData model) {

        ProgramData programData = model.program;
        String channelId = programData.channel_id;
        Channel channel = AppManager.instance.getChannelCache().getChannel(channelId);

        String hdText = "";

        final String channelName;
        if (channel != null) {
            String session = channel.name;
            channelName = session;
        } else {
            channelName = "";
        }

        String line1Text = "";


        String line2Text = "";


        if (model.isLive()) {

            // Live programmes put the channel name into the {CHANNEL_NAME} token of the title
            // template.
            line1Text = stringProvider.getFormatted(R.string.record_option_in_progress_program_title, ImmutableMap.of("{CHANNEL_NAME}", channelName));

            long endTime = programData.end_time;
            long now = ApiEnvironment.now();
            long timeRemaining = endTime - now;
            // Whole minutes left come from integer division, e.g. 1,530 seconds gives 25 and
            // anything under 60 gives 0.
            long minutesRemaining = timeRemaining / 60L;
            String timeRemainingString = String.valueOf(minutesRemaining);

            int minutesRemainingText = R.string.record_asset_options_live_subtitle;
            // This subtitle uses getString with a positional argument rather than a token map.
            line2Text = stringProvider.getString(minutesRemainingText, timeRemainingString);

            TextView subtitleView = holder.subtitleView();
            subtitleView.setText(line2Text);

            TextView subtitleView2 = holder.subtitleView();
            subtitleView2.setVisibility(View.VISIBLE);

        } else {

            long startTime = programData.start_time;
            long now2 = ApiEnvironment.now();


            // A programme that is neither live nor yet started leaves the title empty and does not
            // change the subtitle view's text or visibility.
            boolean isUpcoming = startTime > now2;
            if (isUpcoming) {

                long startTimeMs = programData.start_time;
                // Start seconds become milliseconds for the day label and for the 12-hour h:mm a
                // time. The title template takes {DAY}, {TIME} and {CHANNEL_NAME}.
                long programStartTimeMs = 1000L * startTimeMs;
                String day = DateFormats.formatDay(programStartTimeMs);

                long startTimeMs2 = programData.start_time;
                String dateFormat = "h:mm a";
                long startTimeMs3 = 1000L * startTimeMs2;
                String startTime2 = ApiEnvironment.formatTime(dateFormat, startTimeMs3);

                String upcomingTitleString = stringProvider.getFormatted(R.string.record_option_upcoming_program_title,
                        ImmutableMap.of("{DAY}", day, "{TIME}", startTime2, "{CHANNEL_NAME}", channelName));
                line1Text = upcomingTitleString;

                TextView subtitleView3 = holder.subtitleView();
                int subtitleBackground3 = 8;
                // 8 is View.GONE, so upcoming rows hide the subtitle, and line2Text stays empty in
                // the model.
                subtitleView3.setVisibility(subtitleBackground3);
            }
        }

        TextView titleView = holder.title();
        titleView.setText(line1Text);

        String mediaAspectRatio = programData.media_aspect_ratio;
        String mediaRatioToBind = mediaAspectRatio;
        // An empty programme aspect ratio falls back to the channel's value when the channel is
        // cached.
        if (StringUtils.isEmpty(mediaRatioToBind) && channel != null) {
            String aspectRatio = channel.mediaAspectRatio;
            mediaRatioToBind = aspectRatio;
        }

        ConfigManager configManager = ConfigManager.getInstance();
        boolean videoQualityTag = configManager.getBoolean("show_video_quality_tag");
        String aspectRatio16by9 = "16x9";
        // The HD tag needs the show_video_quality_tag flag and a ratio exactly equal to "16x9"; a
        // null ratio gives false.
        boolean aspectRatioMatches = aspectRatio16by9.equals(mediaRatioToBind);

        if (videoQualityTag && aspectRatioMatches) {

            hdText = stringProvider.getString(R.string.accessibility_hd);

            View hdTagView = holder.hdTagView();
            int hdTagBackground = 0;
            // 0 is View.VISIBLE. The else branch uses 8, View.GONE, so a hidden tag takes no
            // space.
            hdTagView.setVisibility(hdTagBackground);
        } else {
            View hdTagView2 = holder.hdTagView();
            int hdTagBackground1 = 8;
            hdTagView2.setVisibility(hdTagBackground1);
        }

        String parentalGuidanceRating = "parental_guidance_rating";
        // The rating is resolved from the parental_guidance_rating token and shown as it is, with
        // no not-rated fallback.
        String episodeRating = TokenTranslationMaps.resolve(parentalGuidanceRating, model);

        TextView ratingView = holder.ratingView();
        ratingView.setText(episodeRating);

        boolean episodePurchasable = PurchaseChecker.isPurchasable(model);
        // Record options are never marked restricted and carry no tag text; the content's own id
        // becomes the model id.
        boolean restricted = false;
        String emptyTag = "";
        String episodeId = model.id;

        OptionRowModel rowModel = new OptionRowModel(restricted, episodePurchasable, line1Text, line2Text, hdText,
                channelName, emptyTag, episodeRating, episodeId);

        ImageView logoView = holder.logoView();
        int rowHeight = 0;
        int rowWidth = 0;
        int casesSelector = 12;
        ChannelLogoLoader.loadContentLogo(model, logoView);
        // Called after the texts and logo are set, so the subclass can adjust them from the model.
        applyRecordState(holder, rowModel);

        boolean usesDpad = AppManager.instance.getDevice().usesDpad();
        if (!usesDpad) {

            View popoverEnabled = holder.rootView();
            String popoverDisplay = rowModel.contentDescription;

            View rootView = popoverEnabled;
            String displayText = popoverDisplay;
            rootView.setContentDescription(displayText);
        }
    }

    /**
     * Applies the option model to the view holder
     *
     * @param holder target UI view holder
     * @param model recording option model
     */
    public abstract void applyRecordState(RecordOptionHolder holder, OptionRowModel model);

}
