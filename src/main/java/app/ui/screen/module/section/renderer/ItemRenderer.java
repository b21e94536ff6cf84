/*
 * Base renderer for the sections of a search result. bind sets the section title, trims the
 * section's contents to maxItems and gives the inner RecyclerView a new layout manager and a
 * CellAdapter. Subclasses choose the layout manager and whether cells show the details line.
 * Within CellAdapter, each cell shows the item's name, optionally the text from details, and a
 * click handler that opens the content through DeepLinks.
 */
package app.ui.screen.module.section.renderer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.content.util.binding.ContentBinder;
import app.content.util.feed.section.SearchSectionItem;
import app.deeplink.DeepLinks;
import app.ui.module.ItemDelegate;

/**
 * Draws a section of content: its title over its first {@link #maxItems} items, laid out by the
 * subclass (tiles, list or grid). A tapped item opens its content.
 */
public abstract class ItemRenderer implements ItemDelegate<SearchSectionItem, ItemRenderer.SectionHolder> {
    /** The most items shown; 0 or less shows them all. */
    public int maxItems;

    /** How the section's items are laid out. */
    public abstract RecyclerView.LayoutManager createLayoutManager(Context context);

    /** Whether each item shows its details line (channel number, air time, kind). */
    public boolean showsDetails() {
        return false;
    }

    @Override
    public void bind(SearchSectionItem item, SectionHolder holder, Activity activity, ContentBinder binder) {
        holder.title.setText(item.section.title);
        // The contents are copied, so the subList below is a view of the copy, and the adapter
        // never touches the section's own list. For example, with 12 contents and maxItems 5, 5
        // cells show; with maxItems 0, all 12 show.
        List<ContentData> shown = new ArrayList<>(item.section.contents);
        if (maxItems > 0 && shown.size() > maxItems) {
            shown = shown.subList(0, maxItems);
        }
        // A new layout manager is created on every bind: the holder is recycled across sections,
        // and a RecyclerView cannot share a layout manager with another RecyclerView.
        holder.items.setLayoutManager(createLayoutManager(holder.itemView.getContext()));
        holder.items.setAdapter(new CellAdapter(shown, activity, showsDetails()));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(@NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        return new SectionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_section, parent, false));
    }

    /** The views of a section. */
    public static class SectionHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final RecyclerView items;

        public SectionHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_section_title);
            items = itemView.findViewById(R.id.search_section_items);
            // Nested scrolling is turned off, so the section's inner list does not take scroll
            // gestures from the outer results list.
            items.setNestedScrollingEnabled(false);
        }
    }

    /** The details line of an item: a channel's number, a program's air time, or its kind. */
    public static String details(Context context, ContentData content) {
        // The checks go in order: a channel first, then any program with a start time, then a
        // series, and anything else is labelled as a movie.
        if (content.type == ContentData.Type.CHANNEL) {
            // A channel item without channel data shows number 0.
            return context.getString(R.string.search_channel_details, content.channel != null ? content.channel.number : 0);
        }
        // start_time counts seconds, so it is multiplied by 1000L for Date, which takes
        // milliseconds. For example, 90 becomes 90000. The long factor keeps the product from
        // overflowing int. A start time of 0 or less falls through to the kind.
        if (content.program != null && content.program.start_time > 0) {
            // The date and time use the device locale's short style.
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                    .format(new Date(content.program.start_time * 1000L));
        }
        if (content.type == ContentData.Type.SERIES) {
            return context.getString(R.string.search_series_details);
        }
        return context.getString(R.string.search_movie_details);
    }

    /** The items of one section. */
    static class CellAdapter extends RecyclerView.Adapter<CellAdapter.Cell> {
        private final List<ContentData> contents;
        private final Activity activity;
        private final boolean showDetails;

        CellAdapter(List<ContentData> contents, Activity activity, boolean showDetails) {
            this.contents = contents;
            this.activity = activity;
            this.showDetails = showDetails;
        }

        @NonNull
        @Override
        public Cell onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Cell(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Cell cell, int position) {
            ContentData content = contents.get(position);
            cell.name.setText(content.name);
            // Visibility is set on every bind because cells are reused between items, whether or
            // not they show details.
            cell.details.setVisibility(showDetails ? View.VISIBLE : View.GONE);
            if (showDetails) {
                cell.details.setText(details(cell.itemView.getContext(), content));
            }
            // The listener is set again on each bind so that it captures the content at this
            // position, not the cell's previous content.
            cell.itemView.setOnClickListener(v -> {
                // With no activity, a tap does nothing.
                if (activity != null) {
                    DeepLinks.navigateToContent(activity, content, null, null, null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        static class Cell extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView details;

            Cell(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.search_result_name);
                details = itemView.findViewById(R.id.search_result_details);
            }
        }
    }
}
