/*
 * Fills a detail view holder from one ContentData. It sets a title made of the programme or series
 * name plus a blackout suffix, an optional season-and-episode line, and a metadata line whose
 * template depends on whether the content is a movie. It also sets the description, a director or
 * writers label with the cast list, and a channel logo. On leanback devices driven by a D-pad it
 * may move focus to the title; the episode line view is only touched for TV episodes.
 */
package app.ui.overlay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;

import app.logo.ChannelLogoLoader;
import app.playback.resume.StringUtils;
import app.util.ChannelBlackoutUtils;
import app.util.dictionary.ClientDictionary;
import app.display.metadata.MetadataFormatter;

import java.util.List;

/** Binds episode details to the UI view holder */
public class ContentDetailBinder {

    /** Binder constructor */
    public ContentDetailBinder() {

    }

    /**
     * Posted to the title view's message queue, so focus is requested after the current UI work
     * finishes rather than in the middle of binding.
     */
    private static class SetContentHolderThing implements Runnable {
        private final TextView holder;

        SetContentHolderThing(TextView holder) {
            super();
            this.holder = holder;
        }

        public void run() {
            holder.requestFocus();
        }
    }

    /**
     * Binds details for the specified episode to the UI
     *
     * @param holder the target UI view holder
     * @param episodeData the episode to bind to the view
     */
    public void bindContentDetails(DetailViewHolder holder, ContentData episodeData) {

        final StringBuilder titleBuilder;
        TextView titleView = holder.titleView();
        // Series entries, and anything whose media type lacks "tv", use the content's own name.
        // The remaining TV episodes use the series name and get the episode line below.
        if (episodeData.getCategory().equals("series") || !episodeData.getMediaType().contains("tv")) {

            String title = episodeData.name;
            titleBuilder = new StringBuilder(title);


        } else {
            String seriesName = episodeData.getSeriesName();
            titleBuilder = new StringBuilder(seriesName);
            TextView descriptionView = holder.episodeView();

            String season = TokenTranslationMaps.resolve("season_and_episode", episodeData);
            String episodeTitle = TokenTranslationMaps.resolve("title", episodeData);

            StringBuilder episodeLine = new StringBuilder("");
            // The season text goes before the title with a trailing space, e.g. season "S2 E5" and
            // title "Pilot" give "S2 E5 Pilot". A season without an episode title is not shown.
            if (StringUtils.isNotEmpty(season)) {
                episodeLine.append(season).append(' ');
            }
            // The episode view is made visible and filled in only when there is an episode title.
            // Otherwise it is cleared and hidden.
            if (StringUtils.isNotEmpty(episodeTitle)) {
                episodeLine.append(episodeTitle);
                descriptionView.setVisibility(View.VISIBLE);
                String episodeMessage = episodeLine.toString();
                descriptionView.setText(episodeMessage);
            } else {
                descriptionView.setText("");
                descriptionView.setVisibility(View.GONE);
            }
        }

        // The blackout suffix is appended in both branches, after whichever name was chosen above.
        String blackoutSuffix = ChannelBlackoutUtils.getBlackoutSuffix(episodeData);
        titleBuilder.append(blackoutSuffix);
        String titleText = titleBuilder.toString();
        titleView.setText(titleText);

        if (AppManager.isLeanback() && AppManager.instance.getDevice().usesDpad()) {

            List<String> channelNames = episodeData.networks;
            // Focus moves to the title when the content lists no networks or more than one; with
            // exactly one network, focus is left where it is.
            if (StringUtils.isEmptyList(channelNames) || channelNames.size() > 1) {
                titleView.post(new SetContentHolderThing(titleView));
            }
        }

        ContentData.ContentType contentType = episodeData.contentType;

        TextView genreView = holder.genreView();
        String content;
        // Movies show year, genre, rating and duration. Other content shows the channel instead of
        // the year and omits the duration; MetadataFormatter fills the tokens between the bullet
        // separators.
        if (contentType == ContentData.ContentType.MOVIE) {
            content = "{year} \u2022 {genre} \u2022 {parental_guidance_rating} \u2022 {duration}";
        } else {
            content = "{channel} \u2022 {genre} \u2022 {parental_guidance_rating}";
        }
        String genreString = MetadataFormatter.format(episodeData, content);
        genreView.setText(genreString);

        TextView descriptionView = holder.descriptionView();
        String descriptionString = TokenTranslationMaps.resolve("description", episodeData);
        descriptionView.setText(descriptionString);


        // Set up cast and crew view containers
        TextView roleLabelView = holder.roleLabelView();

        ClientDictionary manager = ClientDictionary.getInstance();

        TextView extraView = holder.extraView();
        // The extra view is always cleared here and is not filled elsewhere in this method.
        extraView.setText("");
        String episodeDirectorLine;
        if (contentType == ContentData.ContentType.MOVIE) {
            episodeDirectorLine = manager.getString(R.string.content_info_director);
        } else {
            episodeDirectorLine = manager.getString(R.string.content_info_writers);
        }
        roleLabelView.setText(episodeDirectorLine);

        String episodeCastCrew = TokenTranslationMaps.resolve("cast_crew", episodeData);
        // An empty cast-and-crew string hides the cast container rather than showing an empty
        // list.
        if (StringUtils.isNotEmpty(episodeCastCrew)) {
            holder.castContainer().setVisibility(View.VISIBLE);
            holder.castView().setText(episodeCastCrew);
        } else {
            holder.castContainer().setVisibility(View.GONE);
        }

        ImageView logoView = holder.logoView();
        int epgLogoHeight = R.integer.epg_channel_logo_height;
        int epgLogoWidth = R.integer.epg_channel_logo_width;
        // The height and width arguments are the R.integer resource ids, passed as they are.
        ChannelLogoLoader.loadContentLogoSized(episodeData, logoView, null, epgLogoHeight, epgLogoWidth);
    }
}
