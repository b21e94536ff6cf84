/*
 * Lays out movie poster grid cells and reports which movie was selected or opened. Each poster is
 * loaded through a FrescoImage builder whose listener shows the title text only until the final
 * image is set. Both selection and opening reset the Logger's shared navigation info and fill the
 * content-info referrer fields from the item position. Opening also updates the content tracker
 * and passes the item to DeepLinks.navigateToContent.
 */
package app.ui.movies;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.util.FrescoImage;

import app.content.util.logging.Logger;
import app.deeplink.DeepLinks;
import app.tv.client.shared.core.managers.FilterManager;
import app.content.util.support.ImageLoadListener;
import app.playback.resume.StringUtils;
import app.ui.screen.BaseCellAdapter;

import java.util.List;

/**
 * Adapter for the movie poster grid cells.
 */
public class MovieCellAdapter extends BaseCellAdapter {

    /**
     * The base adapter's title and subtitle flags are turned off; this adapter shows the title
     * itself, and only while the poster loads.
     */
    public MovieCellAdapter(final Context context, final List<ContentData> dataList) {
        super(context, R.layout.movies_cell, dataList);
        showTitle = false;
        showSubtitle = false;
    }

    @Override
    public void clearPoster(ContentData data, ImageView thumbnail) {

    }

    @Override
    public void loadPoster(final ContentData movie, final ImageView thumbnail, final TextView title, View cellContainer) {

        /**
         * Show movie poster. The title is shown while the poster loads and
         * hidden once the final image is set.
         */

        cellContainer.setVisibility(View.GONE);
        FrescoImage.Builder builder = new FrescoImage.Builder(thumbnail).setSource(movie, "poster", false);
        builder.setSize(R.integer.movies_image_width, R.integer.movies_image_height);
        builder.aspect = FrescoImage.ImageAspect.POSTER;
        // onSubmit fills in the title when the request is submitted, and onFinalImageSet hides it
        // again. If the final image is never set, for example when loading fails, the title stays
        // visible in the cell.
        builder.listener = new ImageLoadListener() {
            @Override
            public void onSubmit(String id, Object callerContext) {
                bindTitle(title, movie);
            }

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                title.setVisibility(View.GONE);
            }
        };

        // The size, aspect and listener are set on the builder before this call, so the request is
        // started with them in place.
        builder.load();
    }

    @Override
    public void setGenreText(ContentData item, TextView genre) {
        List<String> genres;
        // A cell layout without a genre view returns here, before the genre list is split.
        if (genre == null) {
            return;
        }

        genres = FilterManager.getInstance().splitGenres(item.vod.genre_list);
        // If the split list has no items, the text is set to an empty string, which also clears
        // text left in a reused view. For example, two genres "Drama" and "Comedy" become "Drama,
        // Comedy".
        genre.setText(StringUtils.hasItems(genres) ? StringUtils.join(genres, ", ") : "");
    }

    @Override
    public void onItemSelected(final ContentData item, final int position) {

        /**
         * Update log on item selection.
         */

        NavigationInfo navigationInfo = Logger.getInstance().navigationInfo;
        String assetTitle = item.name;

        // The shared navigation info is reset first, so fields from an earlier selection do not
        // carry over into this one.
        navigationInfo.resetNavigationInfo();
        // SelectedIndex is the zero-based position, while ReferrerSourceListItemPosition below is
        // one-based. Position 4 gives "4" here and "5" there.
        navigationInfo.SelectedIndex = String.valueOf(position);
        navigationInfo.TileType = "vod movie";
        navigationInfo.TileName = assetTitle;

        Logger.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType
                .IN_APP.mValue;
        Logger.getInstance().contentInfo.ReferrerSourceTitle = "No Module (Browse All)";
        // The row position is always "0", whatever the item's place in the grid.
        Logger.getInstance().contentInfo.ReferrerRowPosition = String.valueOf(0);
        Logger.getInstance().contentInfo.ReferrerSourceTemplateId = "poster_grid";
        Logger.getInstance().contentInfo.ReferrerSourceListItemPosition = String.valueOf(position + 1);

    }

    @Override
    public void clearSubtitle(ContentData item, TextView subtitle) {
    }

    /**
     * Open movie details page for the selected item.
     *
     * @param item     the selected item on the list.
     * @param position the position of the item in the list.
     */
    @Override
    public void openMovie(final ContentData item, final int position) {

        // An item with no id is ignored entirely: nothing is logged and no navigation happens.
        if (item == null || item.id == null) {
            return;
        }

        Logger.getInstance().contentTracker.update(item, "");
        NavigationInfo navigationInfo = Logger.getInstance().navigationInfo;
        String assetTitle = item.name;

        navigationInfo.resetNavigationInfo();
        navigationInfo.SelectedIndex = String.valueOf(position);
        navigationInfo.TileType = "vod movie";
        navigationInfo.TileName = assetTitle;


        Logger.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType
                .IN_APP.mValue;
        // Opening records the BROWSE_MOVIES value as the source title, while onItemSelected
        // records the literal "No Module (Browse All)".
        Logger.getInstance().contentInfo.ReferrerSourceTitle = ContentInfo.ReferrerCategoryType.BROWSE_MOVIES.mValue;
        Logger.getInstance().contentInfo.ReferrerRowPosition = String.valueOf(0);
        Logger.getInstance().contentInfo.ReferrerSourceTemplateId = "poster_grid";
        Logger.getInstance().contentInfo.ReferrerSourceListItemPosition = String.valueOf(position + 1);

        // The cast requires that the adapter was built with an Activity as its context; any other
        // Context throws ClassCastException here.
        DeepLinks.navigateToContent((Activity) context, item, null, null, null);

    }
}
