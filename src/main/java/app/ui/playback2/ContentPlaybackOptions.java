/*
 * Acts as a playback option row for one content item. It builds the row's spoken content
 * description from the title, subtitle, start time, rating, network and watched percentage. When
 * the option is chosen, it either warns that the program has ended or launches playback with
 * PlaybackLauncher. Catch-up is reported as not allowed.
 */
package app.ui.playback2;

import android.app.Activity;
import android.view.View;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.alerts.AlertConfig;
import e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder;
import app.content.util.logging.Logger;
import app.ui.overlay.OptionRowModel;
import app.ui.overlay.PlaybackOptionHolder;
import app.ui.overlay.PlaybackOptionRow;
import app.playback.resume.StringUtils;
import app.ui.overlay2.InfoOverlayManager;
import app.platform.client.connect.mobile.playback.PlaybackLauncher;

public class ContentPlaybackOptions extends PlaybackOptionRow {
    public Activity activity;
    public boolean autoResume;

    public ContentPlaybackOptions(Activity activity, boolean autoResume) {
        this.activity = activity;
        this.autoResume = autoResume;
    }

    @Override
    public boolean isCatchupAllowed() {
        return false;
    }

    @Override
    public void applyOptionState(PlaybackOptionHolder holder, OptionRowModel item) {
        final int progress = holder.getProgressBar().getProgress();
        // Integer math truncates the percentage. For example, progress 30 of max 120 gives 3000 /
        // 120 = 25. The bar's max must not be zero.
        final int progressPercentage = progress * 100 / holder.getProgressBar().getMax();
        String percentageText = stringProvider.getString(R.string.percentage_symbol);

        String ratedText=(stringProvider.getString(R.string.accessibility_rated) + " " + item.rating);

        String aboutNetwork = "";

        // The network phrase is left empty when the item has no network.
        if (!StringUtils.isEmpty(item.network)){
            aboutNetwork = stringProvider.getString(R.string.accessibility_on) + " " + item.network;
        }

        String percentage = "";
        // At 0% the completion phrase is omitted, so unwatched items do not announce a percentage.
        if (progressPercentage > 0) {
            percentage = progressPercentage + percentageText + " " + stringProvider.getString(R.string.accessibility_completed);
        }

        String buttonText = stringProvider.getString(R.string.accessibility_button);

        // The parts are joined in this order: title, subtitle, start time, rating, network,
        // percentage, extra info and the word for button.
        String contentDescription = StringUtils.buildContentDescription(item.title, item.subtitle, item.startTime, ratedText, aboutNetwork, percentage, item.extraInfo, buttonText);

        View contentLayout = holder.getContentLayout();
        contentLayout.setContentDescription(contentDescription);
    }


    @Override
    public void updateOption(ContentData item, boolean byClick) {
        // The info overlay is dismissed in both branches, before either the alert or playback.
        InfoOverlayManager.INSTANCE.dismissDialog();
        // Only a click on an ended item shows the modal alert. A non-click update of an ended item
        // still goes to PlaybackLauncher.play.
        if (byClick && item.hasEnded()) {
            Logger.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "trying to play program not airing anymore", new Object[0]);
            AlertDialogBuilder alertBuilder = new AlertDialogBuilder();
            alertBuilder.titleResId = R.string.program_not_airing_alert_tile;
            AlertConfig alertConfig = new AlertConfig("MED");
            alertConfig.priority = 29;
            alertBuilder.setCodeFrom(alertConfig);
            alertBuilder.closeButtonTextResId = R.string.playback_options_alert_ok_btn;
            alertBuilder.isModal = true;
            alertBuilder.showDefault();
        } else {
            PlaybackLauncher.play(activity, item, autoResume);
        }
    }
}
