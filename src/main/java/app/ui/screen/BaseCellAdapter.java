/*
 * Pages a poster grid over a list it does not copy: getCount exposes only visibleCount items,
 * starting at none, and showNextPage raises that count by PAGE_SIZE. getView reuses or inflates a
 * cell, clears what a recycled cell showed, then calls the binding hooks and sets click and focus
 * listeners for the item. Subclasses must supply poster loading and opening.
 */
package app.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

/**
 * Adapter of a poster grid: it holds the loaded items ({@link #allItems}) and shows them a page at a
 * time ({@link #visibleCount}, {@link #showNextPage()}). Each cell (layout ids thumbnail, title,
 * subtitle, genre, cell_container; the optional ones may be absent) is bound through the hooks
 * below; a tap opens the item.
 */
public abstract class BaseCellAdapter extends BaseAdapter {
    /** Cells revealed by each {@link #showNextPage()}. */
    public static final int PAGE_SIZE = 30;

    public final Context context;
    /**
     * This is the caller's own list, so clear empties it for the caller too.
     */
    public final List<ContentData> allItems;
    public int visibleCount;
    public boolean showTitle = true;
    public boolean showSubtitle = true;
    private final int layoutRes;

    public BaseCellAdapter(Context context, int layoutRes, List<ContentData> items) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.allItems = items;
    }

    /** Reveals the next page of the loaded items. */
    public void showNextPage() {
        // Capped at the list size: with 45 items, 0 becomes 30, then 45, and then stays at 45.
        visibleCount = Math.min(allItems.size(), visibleCount + PAGE_SIZE);
    }

    /** Forgets all items. */
    public void clear() {
        allItems.clear();
        // With visibleCount reset, the next showNextPage starts again from the first page.
        visibleCount = 0;
    }

    @Override
    public int getCount() {
        // The min keeps the count in range if the list shrinks below visibleCount without a reset.
        return Math.min(visibleCount, allItems.size());
    }

    @Override
    public ContentData getItem(int position) {
        return allItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        final ContentData item = getItem(position);
        ImageView thumbnail = cell.findViewById(R.id.thumbnail);
        TextView title = cell.findViewById(R.id.title);
        TextView subtitle = cell.findViewById(R.id.subtitle);
        TextView genre = cell.findViewById(R.id.genre);
        View container = cell.findViewById(R.id.cell_container);
        if (title != null) {
            // A hidden title is not bound.
            title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            if (showTitle) {
                bindTitle(title, item);
            }
        }
        if (subtitle != null) {
            subtitle.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
            // Runs whether or not the subtitle is shown, so a recycled cell never keeps another
            // item's text.
            clearSubtitle(item, subtitle);
        }
        if (thumbnail != null) {
            // Cleared before loading, so a recycled cell does not show its old poster while the
            // new one loads.
            clearPoster(item, thumbnail);
            loadPoster(item, thumbnail, title, container);
        }
        // Called even when the layout has no genre view, so overrides get null.
        setGenreText(item, genre);
        cell.setOnClickListener(v -> openMovie(item, position));
        // Gaining focus reports the item as selected; losing focus does nothing.
        cell.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                onItemSelected(item, position);
            }
        });
        return cell;
    }

    /** Shows the item's name in the title view. */
    public void bindTitle(TextView title, ContentData item) {
        if (title != null) {
            title.setText(item.name);
            title.setVisibility(View.VISIBLE);
        }
    }

    /** Clears the poster a recycled cell showed. */
    public void clearPoster(ContentData data, ImageView thumbnail) {
        thumbnail.setImageDrawable(null);
    }

    /** Loads the item's poster into the cell. */
    public abstract void loadPoster(ContentData item, ImageView thumbnail, TextView title, View cellContainer);

    /** Shows the item's genres (the view may be null). */
    public void setGenreText(ContentData item, TextView genre) {
    }

    /** Clears the subtitle a recycled cell showed. */
    public void clearSubtitle(ContentData item, TextView subtitle) {
        subtitle.setText(null);
    }

    /** The cell got the focus. */
    public void onItemSelected(ContentData item, int position) {
    }

    /** The cell was tapped: opens the item. */
    public abstract void openMovie(ContentData item, int position);
}
