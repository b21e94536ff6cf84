/*
 * A RecyclerView adapter with a single view type. Every cell is created and bound by the one
 * layout delegate over the list it was given, which it holds by reference.
 */
package app.ui.module;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

/** The cells of one module row: its items, created and bound by the module's layout delegate. */
public class ModuleContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<ContentData> items;
    public final BaseModuleDelegate<ContentData, ?> delegate;
    public final Activity activity;

    public ModuleContentAdapter(List<ContentData> items, BaseModuleDelegate<ContentData, ?> delegate, Activity activity) {
        this.items = items;
        this.delegate = delegate;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegate.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // No ContentBinder is passed, and the activity may be null; in that case the card
        // delegates shown clear the cell's click.
        delegate.bindViewHolder(items.get(position), holder, activity, null);
    }

    @Override
    public int getItemCount() {
        // Reads the held list live, so a change to it shows only after a notify call.
        return items.size();
    }
}
