/*
 * Reads each position's view type from its item's delegate and caches the delegate under that
 * type; onCreateViewHolder then looks the delegate up there.
 */
package app.ui.module;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The list adapter of the tab screens: each item's row is created and bound by the delegate the
 * item names (one view type per delegate). The list is shared with the screen, which changes it
 * and announces the changes.
 */
public class SearchItemAdapter<T extends SearchItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<T> items;
    public final Activity activity;
    private final SparseArray<ItemDelegate<?, ?>> delegates = new SparseArray<>();

    public SearchItemAdapter(List<T> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        ItemDelegate<?, ?> delegate = items.get(position).getDelegate();
        int type = delegate.getViewType();
        // RecyclerView asks for the type before it creates a holder of that type, so the cache is
        // filled in time. A later delegate with the same type replaces the cached one.
        delegates.put(type, delegate);
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegates.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        // Binding asks the item for its delegate again instead of using the cache, so each item is
        // bound by its own delegate instance.
        item.getDelegate().bindViewHolder(item, holder, activity, null);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list, so the size is current whenever the screen announces a change.
        return items.size();
    }
}
