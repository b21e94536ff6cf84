/*
 * Presents one playback-option row in a Leanback list. It inflates the shared option row layout,
 * with horizontal padding, into a holder that caches every child view. Binding takes the content
 * data and active flag from either item type and passes them to PlaybackOptionBinder. Selection
 * changes restyle the row: text colors and sizes change, the play button shows or hides, and the
 * row takes focus.
 */
package app.loading;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.RowPresenter;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import app.playback.resume.FlowRouter;
import app.tv.presenters.EpisodeItem;
import app.tv.presenters.PlaybackOptionItem;
import app.tv.ui.fragment.NavigationHost;
import app.ui.overlay.PlaybackOptionHolder;
import app.ui.overlay.PlaybackOptionRow;

public class PlaybackOptionsRowPresenter extends RowPresenter {
    /**
     * Built once per presenter with the start-over flag, and reused for every row this presenter
     * binds.
     */
    public PlaybackOptionBinder rowHelper;

    /**
     * Looks up each child view once. Through the PlaybackOptionHolder getters, the binder can fill
     * the row without knowing its layout ids.
     */
    public static class PlaybackOptionsViewHolder extends RowPresenter.ViewHolder implements PlaybackOptionHolder {
        public TextView discontinuityText;
        public TextView title;
        public TextView subtitle;
        public TextView startTimeText;
        public ProgressBar progressBar;
        public Button inHomeButton;
        public ImageButton playImageButton;
        public ImageView assetLogo;
        public View contentLayout;
        public TextView ratingIndicator;
        public TextView qualityIndicator;

        public PlaybackOptionsViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.playback_option_title);
            this.subtitle = (TextView) view.findViewById(R.id.playback_option_subtitle);
            this.discontinuityText = (TextView) view.findViewById(R.id.discontinuity_recording_text);
            this.startTimeText = (TextView) view.findViewById(R.id.playback_option_start_time_text);
            this.progressBar = (ProgressBar) view.findViewById(R.id.playback_option_progressbar);
            this.inHomeButton = (Button) view.findViewById(R.id.playback_option_in_home);
            this.playImageButton = (ImageButton) view.findViewById(R.id.play_image_btn);
            view.findViewById(R.id.separator);
            this.assetLogo = (ImageView) view.findViewById(R.id.asset_logo);
            this.contentLayout = view.findViewById(R.id.content_layout);
            this.ratingIndicator = (TextView) view.findViewById(R.id.rating_indicator);
            this.qualityIndicator = (TextView) view.findViewById(R.id.quality_indicator);
        }

        @Override
        public TextView getRatingIndicator() {
            return this.ratingIndicator;
        }

        @Override
        public TextView getQualityIndicator() {
            return this.qualityIndicator;
        }

        @Override
        public TextView getDiscontinuityText() {
            return this.discontinuityText;
        }

        @Override
        public TextView title() {
            return this.title;
        }

        @Override
        public TextView getSubtitleView() {
            return this.subtitle;
        }

        @Override
        public TextView getStartTimeText() {
            return this.startTimeText;
        }

        @Override
        public ProgressBar getProgressBar() {
            return this.progressBar;
        }

        @Override
        public Button getInHomeButton() {
            return this.inHomeButton;
        }

        @Override
        public View getContentLayout() {
            return this.contentLayout;
        }

        @Override
        public ImageView getAssetLogo() {
            return this.assetLogo;
        }
    }

    public PlaybackOptionsRowPresenter(NavigationHost navigationHost, FlowRouter flowRouter, boolean startOverAvailable) {
        this.rowHelper = new PlaybackOptionBinder(navigationHost, flowRouter, startOverAvailable);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup viewGroup) {
        View inflateOptionRow = PlaybackOptionRow.inflateOptionRow(viewGroup);
        // The same padding dimension is used on the left and right, and top and bottom padding is
        // 0.
        inflateOptionRow.setPadding((int) inflateOptionRow.getResources().getDimension(R.dimen.playback_options_row_left_right_padding), 0, (int) inflateOptionRow.getResources().getDimension(R.dimen.playback_options_row_left_right_padding), 0);
        return new PlaybackOptionsViewHolder(inflateOptionRow);
    }

    @Override
    public void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object item) {
        ContentData contentData;
        boolean active;
        super.onBindRowViewHolder(viewHolder, item);
        PlaybackOptionsViewHolder playbackOptionsViewHolder = (PlaybackOptionsViewHolder) viewHolder;
        // Anything that is not a PlaybackOptionItem is cast to EpisodeItem. The fragment's
        // selector registers only these two classes, and any other type would throw
        // ClassCastException here.
        if (item instanceof PlaybackOptionItem) {
            contentData = ((PlaybackOptionItem) item).contentData;
            active = ((PlaybackOptionItem) item).active;
        } else {
            contentData = ((EpisodeItem) item).contentData;
            active = ((EpisodeItem) item).active;
        }
        // The active flag and content data are the only item state passed on; all field filling is
        // done by the binder.
        this.rowHelper.bind(playbackOptionsViewHolder, active, contentData);
    }

    @Override
    public void onRowViewSelected(RowPresenter.ViewHolder viewHolder, boolean selected) {
        super.onRowViewSelected(viewHolder, selected);
        PlaybackOptionsViewHolder playbackOptionsViewHolder = (PlaybackOptionsViewHolder) viewHolder;
        Context context = playbackOptionsViewHolder.title.getContext();
        Resources resources = context.getResources();
        // Selected rows use the focused text color resource; unselected rows use the fixed value
        // -7829368 for title, subtitle and discontinuity text.
        int titleColor = selected ? ContextCompat.getColor(context, R.color.non_selected_text_color_focused_state) : -7829368;
        int subtitleColor = selected ? ContextCompat.getColor(context, R.color.non_selected_text_color_focused_state) : -7829368;
        playbackOptionsViewHolder.inHomeButton.setBackgroundColor(selected ? -1 : -7829368);
        playbackOptionsViewHolder.title.setTextColor(titleColor);
        // Title, subtitle, start time and discontinuity text switch to larger "zoom" sizes when
        // selected. The sizes are given in pixels because getDimension already returns pixels.
        playbackOptionsViewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(selected ? R.dimen.playback_options_row_zoom_title_text_size : R.dimen.playback_options_row_title_text_size));
        playbackOptionsViewHolder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(selected ? R.dimen.playback_options_row_zoom_sub_title_text_size : R.dimen.playback_options_row_sub_title_text_size));
        // A subtitle with no tag counts as false; a tag that is not a Boolean would throw
        // ClassCastException.
        playbackOptionsViewHolder.subtitle.setTextColor((playbackOptionsViewHolder.subtitle.getTag() != null ? ((Boolean) playbackOptionsViewHolder.subtitle.getTag()).booleanValue() : false) | selected ? subtitleColor : -7829368);
        // The play button shows only when the row is selected and the in-home button is INVISIBLE
        // (4). For example, on a selected row whose in-home button is visible, the play button
        // stays INVISIBLE.
        boolean inHomeHidden = playbackOptionsViewHolder.inHomeButton.getVisibility() == 4;
        ImageButton imageButton = playbackOptionsViewHolder.playImageButton;
        boolean showPlayButton = selected && inHomeHidden;
        imageButton.setVisibility(showPlayButton ? 0 : 4);
        playbackOptionsViewHolder.startTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(selected ? R.dimen.playback_options_row_zoom_sub_title_text_size : R.dimen.playback_options_row_sub_title_text_size));
        playbackOptionsViewHolder.discontinuityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(selected ? R.dimen.playback_options_row_zoom_sub_title_text_size : R.dimen.playback_options_row_sub_title_text_size));
        playbackOptionsViewHolder.discontinuityText.setTextColor(titleColor);
        // Only the newly selected row asks for focus, and it sends accessibility event type 8,
        // which is view-focused, so screen readers announce it.
        if (selected) {
            playbackOptionsViewHolder.view.requestFocus();
            playbackOptionsViewHolder.view.sendAccessibilityEvent(8);
        }
    }
}
