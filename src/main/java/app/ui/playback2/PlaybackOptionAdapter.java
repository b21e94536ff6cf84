/*
 * Creates and binds playback option rows in a RecyclerView. createViewHolder inflates a row
 * through PlaybackOptionRow and keeps its child views in a holder. The holder's getters serve the
 * PlaybackOptionHolder interface that the row-binding code reads. On each bind, a new
 * ContentPlaybackOptions is created for the item. It fills the row and then backs the row's click
 * listener, with the discontinuity check computed once and shared by both.
 */
package app.ui.playback2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import app.content.util.binding.ContentBinder;
import app.ui.overlay.PlaybackOptionHolder;
import app.ui.overlay.PlaybackOptionRow;
import app.ui.module.ItemDelegate;
import app.ui.overlay.PlaybackOptionClickListener;

public class PlaybackOptionAdapter implements ItemDelegate<ContentData, PlaybackOptionAdapter.PlaybackOptionViewHolder> {

    /**
     * This flag is what each ContentPlaybackOptions built in bindViewHolder receives as its
     * autoResume argument.
     */
    public boolean isDiscontinuityEnabled;

    /**
     * Caches the row's child views, so the lookups happen once per holder instead of on every
     * bind.
     */
    public static class PlaybackOptionViewHolder extends RecyclerView.ViewHolder implements PlaybackOptionHolder {


        public TextView titleView;
        public TextView subtitleView;
        public TextView discontinuityText;
        public TextView startTimeText;
        public ProgressBar progressBar;
        public Button inHomeButton;

        public ImageView assetLogo;

        public View contentLayout;

        public TextView ratingIndicator;
        public TextView qualityIndicator;

        /**
         * A view id missing from the inflated layout leaves the matching field null, and its
         * getter then returns null.
         */
        public PlaybackOptionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.playback_option_title);
            subtitleView = (TextView) itemView.findViewById(R.id.playback_option_subtitle);
            discontinuityText = (TextView) itemView.findViewById(R.id.discontinuity_recording_text);
            startTimeText = (TextView) itemView.findViewById(R.id.playback_option_start_time_text);
            progressBar = (ProgressBar) itemView.findViewById(R.id.playback_option_progressbar);
            inHomeButton = (Button) itemView.findViewById(R.id.playback_option_in_home);
            ImageButton playButton = (ImageButton) itemView.findViewById(R.id.play_image_btn);
            itemView.findViewById(R.id.separator);
            assetLogo = (ImageView) itemView.findViewById(R.id.asset_logo);
            contentLayout = itemView.findViewById(R.id.content_layout);
            ratingIndicator = (TextView)itemView.findViewById(R.id.rating_indicator);
            qualityIndicator = (TextView)itemView.findViewById(R.id.quality_indicator);
        }

        @Override
        public TextView title() {
            return titleView;
        }

        @Override
        public TextView getStartTimeText() {
            return startTimeText;
        }

        @Override
        public TextView getDiscontinuityText() {
            return discontinuityText;
        }

        @Override
        public TextView getRatingIndicator() {
            return ratingIndicator;
        }

        @Override
        public TextView getQualityIndicator() {
            return qualityIndicator;
        }

        @Override
        public ImageView getAssetLogo() {
            return assetLogo;
        }

        @Override
        public TextView getSubtitleView() {
            return subtitleView;
        }

        @Override
        public ProgressBar getProgressBar() {
            return progressBar;
        }

        @Override
        public Button getInHomeButton() {
            return inHomeButton;
        }

        @Override
        public View getContentLayout() {
            return contentLayout;
        }
    }

    public PlaybackOptionAdapter(boolean isDiscontinuityEnabled) {
        this.isDiscontinuityEnabled = isDiscontinuityEnabled;
    }

    @Override
    public void bindViewHolder(Object itemData, RecyclerView.ViewHolder viewHolder, Activity activity, ContentBinder binder) {

        // Both casts assume the item is a ContentData and the holder came from createViewHolder;
        // otherwise they throw ClassCastException.
        ContentData contentData = (ContentData) itemData;
        PlaybackOptionViewHolder playbackOptionViewHolder = (PlaybackOptionViewHolder) viewHolder;
        // The discontinuity check is made once, so the binding and the click listener see the same
        // value.
        boolean hasDiscontinuity = contentData.hasDiscontinuity();
        // A fresh options object is made on every bind, and the click listener below keeps a
        // reference to it.
        final ContentPlaybackOptions playbackOptions = new ContentPlaybackOptions(activity,isDiscontinuityEnabled);
        playbackOptions.bindPlaybackOption(playbackOptionViewHolder, hasDiscontinuity, contentData);
        // The click listener is replaced on each bind, so a reused row never keeps the previous
        // item's listener.
        playbackOptionViewHolder.itemView.setOnClickListener(new PlaybackOptionClickListener(playbackOptions, contentData, hasDiscontinuity));
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup container) {
        View itemView = PlaybackOptionRow.inflateOptionRow(container);
        return new PlaybackOptionViewHolder(itemView);
    }

    @Override
    public void onViewAttached(PlaybackOptionViewHolder viewHolder) {

    }

    @Override
    public void onViewDetached(PlaybackOptionViewHolder viewHolder) {

    }

    @Override
    public boolean hasStableIds() {
        // Both this and getViewType use the interface's default implementations from
        // ItemDelegate.DefaultImpls.
        return ItemDelegate.DefaultImpls.hasStableIds(this);
    }

    @Override
    public int getViewType() {
        return ItemDelegate.DefaultImpls.getViewType(this);
    }



}
