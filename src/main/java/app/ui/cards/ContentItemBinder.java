/*
 * Fills a content card holder from a SeriesItem: the title with a blackout label, an info line of
 * genre, rating and next airing time with a recording badge, a poster with fallbacks, details and
 * the channel logo. bind runs these steps in order and leaves the info line and its icon to
 * bindInfoText. The image loader is created once per binder from the app context and reused on
 * every bind.
 */
package app.ui.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;

import app.util.ChannelBlackoutUtils;
import app.display.metadata.MetadataFormatter;
import app.logo.ChannelLogoLoader;
import app.model.SeriesItem;
import app.playback.resume.StringUtils;

public class ContentItemBinder {

    public ContentImageLoader imageHelper;

    public ContentItemBinder() {
        imageHelper = new ContentImageLoader(AppManager.getContext());
    }

    public void bind(ContentCardHolder holder, SeriesItem item) {

        ContentData content = item.content;
        TextView titleView = holder.getTitleView();
        titleView.setText(content.title + ChannelBlackoutUtils.getBlackoutLabel(content));
        bindInfoText(item, holder.getInfoView());
        
        ImageView posterView = holder.getPosterView();
        // Short-circuit chain: nothing happens if the poster is already loaded; otherwise the card
        // image is tried, then the fallback, and only when both loads return false is the backdrop
        // loaded.
        if (!imageHelper.isLoaded(posterView)
                && !imageHelper.loadCardImage(posterView, content)
                && !imageHelper.loadFallbackImage(posterView, content)) {
            ImageView backdropView = holder.getBackdropView();
            imageHelper.loadBackdrop(backdropView, content);
        }

        new DetailsBinder().bind(holder, content);

        ImageView logoView = holder.getLogoView();
        // The logo name is resolved from both the content and the item's channel id.
        ChannelLogoLoader.loadLogo(ChannelLogoLoader.resolveLogoName(item.content, item.channelId), logoView);
    }

    private void bindInfoText(SeriesItem item, TextView infoView) {
        ContentData content = item.content;
        // The blackout prefix goes in front of the formatted "genre • rating" template.
        StringBuilder infoBuilder = new StringBuilder(ChannelBlackoutUtils.getBlackoutPrefix(content) + MetadataFormatter.format(content, "{genre} • {parental_guidance_rating}"));
        ContentData nextContent = item.nextContent;
        if (nextContent != null) {
            String upcomingTime = TokenTranslationMaps.resolve("upcoming_time", nextContent);

            if (StringUtils.isNotBlank(upcomingTime)) {
                // The separator is added only when text already exists, so a card without genre or
                // rating shows the upcoming time alone, with no leading dot.
                if (StringUtils.isNotBlank(infoBuilder.toString())) {
                    infoBuilder.append(' ').append('•').append(' ');
                }

                infoBuilder.append(upcomingTime);
            }
        }

        if (StringUtils.isNotBlank(infoBuilder.toString())) {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(infoBuilder.toString());
        }else {
            // GONE rather than INVISIBLE, so an empty info line takes no layout space.
            infoView.setVisibility(View.GONE);
        }

        // -1 means no icon; a series recording takes priority over individual recordings when both
        // apply.
        int infoViewDrawable = -1;
        // The trailing arguments select the default value for the second parameter.
        if (RecordingUtils.INSTANCE.isSeriesRecording(content.id)) {
            infoViewDrawable = R.drawable.series_icon;
        } else if (StringUtils.isNotEmpty(RecordingUtils.INSTANCE.getRecordings(content.id))) {
            infoViewDrawable = R.drawable.icon_recorded;
        }
        if (infoViewDrawable != -1) {
            infoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, infoViewDrawable, 0);
            // getDimension gives pixels as a float and the cast truncates it, for example 10.5
            // becomes 10.
            int dp = (int) infoView.getContext().getResources().getDimension(R.dimen.general_info_textview_padding);
            infoView.setCompoundDrawablePadding(dp);
        }else {
            // Cleared explicitly so that a badge set by an earlier bind on this view does not
            // remain.
            infoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
