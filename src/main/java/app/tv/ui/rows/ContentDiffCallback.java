/*
 * Tells a Leanback list which cards changed between two item lists, so only changed rows are
 * rebound.
 */
package app.tv.ui.rows;

import androidx.leanback.widget.DiffCallback;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.Objects;

/** Diffs content cards: the same item when the ids match, the same contents when the names match too. */
public class ContentDiffCallback extends DiffCallback<Object> {
    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        // A ContentData compared with any other type, or two non-ContentData items, falls back to
        // equals. Two cards with equal ids are the same item even if their other fields differ.
        if (oldItem instanceof ContentData && newItem instanceof ContentData) {
            return Objects.equals(((ContentData) oldItem).id, ((ContentData) newItem).id);
        }
        return Objects.equals(oldItem, newItem);
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof ContentData && newItem instanceof ContentData) {
            // Checking the ids first means two cards with equal names but different ids are never
            // reported as unchanged.
            return areItemsTheSame(oldItem, newItem)
                    && Objects.equals(((ContentData) oldItem).name, ((ContentData) newItem).name);
        }
        return Objects.equals(oldItem, newItem);
    }
}
