/*
 * Adapter for the series poster grid, building on BaseCellAdapter's shows_cell layout with
 * subtitles off. loadPoster shows the series name once the image request is submitted and hides it
 * when the final image is set. openMovie fills the shared analytics NavigationInfo and ContentInfo
 * in Logger before navigating, so the referrer fields describe this grid when the content opens.
 */
package app.ui.shows2;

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

import java.util.List;

import app.content.util.logging.Logger;
import app.content.util.support.ImageLoadListener;
import app.deeplink.DeepLinks;
import app.ui.screen.BaseCellAdapter;

/**
 * Adapter of the series poster grid: the poster with the series name while it loads (or when it
 * never arrives); a tap opens the series through its details link.
 */
public class ShowsGridAdapter extends BaseCellAdapter {

    public ShowsGridAdapter(Context context, List<ContentData> items) {
        super(context, R.layout.shows_cell, items);
        // This is set after super returns, so it applies to every cell this adapter binds.
        showSubtitle = false;
    }

    @Override
    public void loadPoster(final ContentData series, ImageView thumbnail, final TextView title, View cellContainer) {
        FrescoImage.Builder builder = new FrescoImage.Builder(thumbnail).setSource(series, "poster", false);
        // Resource ids for the size, not pixel values, are passed here.
        builder.setSize(R.integer.movies_image_width, R.integer.movies_image_height);
        builder.aspect = FrescoImage.ImageAspect.POSTER;
        builder.listener = new ImageLoadListener() {
            @Override
            public void onSubmit(String id, Object callerContext) {
                // The title shows while the poster loads. It is hidden only by onFinalImageSet, so
                // it stays visible if the image never arrives.
                bindTitle(title, series);
            }

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                title.setVisibility(View.GONE);
            }
        };
        builder.load();
    }

    @Override
    public void openMovie(ContentData item, int position) {
        // An item without an id is ignored, and neither analytics nor navigation is touched.
        if (item == null || item.id == null) {
            return;
        }
        Logger.getInstance().contentTracker.update(item, "");
        NavigationInfo navigationInfo = Logger.getInstance().navigationInfo;
        // The navigation info is reset first, so no field from an earlier tap is left in the
        // shared object.
        navigationInfo.resetNavigationInfo();
        // SelectedIndex is 0-based while ReferrerSourceListItemPosition is 1-based: a tap at
        // position 4 records "4" and "5".
        navigationInfo.SelectedIndex = String.valueOf(position);
        navigationInfo.TileType = "vod series";
        navigationInfo.TileName = item.name;
        ContentInfo contentInfo = Logger.getInstance().contentInfo;
        contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.mValue;
        contentInfo.ReferrerSourceTitle = ContentInfo.ReferrerCategoryType.BROWSE_SHOWS.mValue;
        // The grid is treated as a single row, so the row position is always 0.
        contentInfo.ReferrerRowPosition = String.valueOf(0);
        contentInfo.ReferrerSourceTemplateId = "poster_grid";
        contentInfo.ReferrerSourceListItemPosition = String.valueOf(position + 1);
        // The adapter's context must be an Activity, otherwise this cast throws.
        DeepLinks.navigateToContent((Activity) context, item, null, null, null);
    }
}
